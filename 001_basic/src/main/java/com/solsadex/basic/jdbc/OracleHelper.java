/*
 * Builds Oracle thin-driver JDBC URLs and the logon strings used for SYSDBA connections.
 */
package com.solsadex.basic.jdbc;

public class OracleHelper {
    
    private OracleHelper() {
    }
    
    public static String getUrl(String host, int port, String sidOrService, boolean isService) {
        // isService picks host:port/service after "//", otherwise host:port:sid; ("db", 1521,
        // "ORCL", true) gives jdbc:oracle:thin:@//db:1521/ORCL.
        String pattern = String.format("jdbc:oracle:thin:@%s", isService ? "//%s:%d/%s" : "%s:%d:%s"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return String.format(pattern, host, port, sidOrService);
    }
    
    public static String getAsSysDbaLogon(String username, boolean onlyIfSysUser) {
        // Case is ignored, so "SYS" becomes "SYS as sysdba", while "scott" comes back unchanged.
        if (onlyIfSysUser && !username.equalsIgnoreCase("sys")) { //$NON-NLS-1$
            return username;
        }
        
        return String.format("%s as sysdba", username); //$NON-NLS-1$
    }
    
    public static String getSysDbaLogon() {
        return getAsSysDbaLogon("sys", true); //$NON-NLS-1$
    }
}
