/*
 * Runs SQL script files against a DataSource and reports progress to an ExecutionObserver and the
 * log. One path hands the whole file to a MyBatis ScriptRunner; the other reads the file line by
 * line and executes each line as its own update, echoing the statement and its row count. Both
 * announce the script's canonical path first and open one connection per call, which
 * try-with-resources closes.
 */
package db.manager.exec.tools;

import db.manager.exec.observer.ExecutionObserver;
import db.manager.files.FileUtil;
import db.manager.strings.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.apache.ibatis.jdbc.ScriptRunner;
import org.apache.log4j.Logger;

public class SQLUtil {

    private static final Logger LOGGER = Logger.getLogger(SQLUtil.class);   // NOSONAR

    /**
     * Use a {@linkplain FileReader} to execute a file on data source with a {@linkplain ScriptRunner}.
     * 
     * @param observer  the engine to add content...
     * @param ds        the {@linkplain DataSource} to create a {@linkplain Connection} from
     * @param scriptFile    the script {@linkplain File} to execute...
     * @throws IOException  when the {@linkplain FileReader} is not working
     * @throws SQLException when {@linkplain ScriptRunner} is not working
     */
    public static void executeScriptOnDatasource(ExecutionObserver observer, DataSource ds, File scriptFile)
                throws IOException, SQLException
    {
        String runningScriptMsg = String.format("running %s", scriptFile.getCanonicalPath());
        observer.addContentWithLineBreak(runningScriptMsg);
        LOGGER.debug(runningScriptMsg);
        
        try( FileReader fReader = new FileReader(scriptFile);
             Connection cnx = ds.getConnection() )
        {
          cnx.setAutoCommit(false);

          ScriptRunner sRunner = new ScriptRunner(cnx);
          // Statements in these scripts end with "/" rather than ";", and the runner stops at the
          // first statement that fails.
          sRunner.setDelimiter("/");
          sRunner.setStopOnError(true);
          sRunner.runScript(fReader);
        }

    }

    /**
     * True for lines starting with REM in any letter case, or with "--". Leading blanks are not
     * trimmed, so "  -- note" is not treated as a comment.
     */
    private static boolean isComment(String stmtLine) {
        return stmtLine.toUpperCase().startsWith("REM") || stmtLine.startsWith("--");
    }

    public static void executeUpdateScriptOnDatasource(ExecutionObserver observer, DataSource ds, File scriptFile)
            throws IOException, SQLException
    {
       String runningScriptMsg = String.format("running %s", scriptFile.getCanonicalPath());
        observer.addContentWithLineBreak(runningScriptMsg);
        LOGGER.debug(runningScriptMsg);
        
        try( InputStream is = new FileInputStream(scriptFile); )
        {
            // The whole file is read into memory before any connection is opened.
            List<String> stmtsToExecute = FileUtil.readFileByLine(is);
            
            try( Connection cnx = ds.getConnection(); )
            {
                for ( String stmtLine : stmtsToExecute )
                {
                    // Blank lines, comments and lines beginning with lowercase "commit" are
                    // skipped, but "COMMIT;" would reach the database as a statement.
                    if ( StringUtil.isEmpty(stmtLine) || isComment(stmtLine) || stmtLine.startsWith("commit") ) continue;
                    
                    // Each line must hold one whole statement ending in ";". The last semicolon
                    // and everything after it are cut off, so "delete from t; -- old" runs as
                    // "delete from t".
                    int semicolumnIndex = stmtLine.lastIndexOf(';');
                    if ( semicolumnIndex==-1 )
                    {
                        String warn = String.format("Statement %s rejected, semicolumn missing at the end", stmtLine );
                        observer.addContentWithLineBreak(warn);
                        LOGGER.warn(warn);
                        continue;
                    }

                    String stmt = stmtLine.substring(0, semicolumnIndex );
                    observer.addLineBreak();
                    observer.addContentWithLineBreak(stmt);
                    
                    try ( PreparedStatement ps = cnx.prepareStatement(stmt); )
                    {
                        // A SQLException here leaves the method, so later lines in the file are
                        // not run.
                        int rows = ps.executeUpdate();

                        // Only lowercase prefixes get a count message, so a statement written as
                        // "DELETE ..." still runs but reports nothing.
                        if ( stmt.startsWith("delete") )
                        {
                            observer.addContentWithLineBreak(String.format("%s row(s) deleted.", rows));
                        }
                        else if ( stmt.startsWith("update") )
                        {
                            observer.addContentWithLineBreak(String.format("%s row(s) updated.", rows));
                        }
                        else if ( stmt.startsWith("insert") )
                        {
                            observer.addContentWithLineBreak(String.format("%s row(s) inserted.", rows));
                        }
                    }
                }

                observer.addLineBreak();
            }
            
        }
    }

    /**
     * Utility with static members ... private constructor.
     */
    private SQLUtil() {
        super();
    }

}
