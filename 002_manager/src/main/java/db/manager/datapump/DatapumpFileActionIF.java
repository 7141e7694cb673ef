/*
 * Contract for one fixed server-side Data Pump file: upload a local file to it, download it
 * locally, or remove it.
 */
package db.manager.datapump;

import java.io.IOException;
import java.nio.file.Path;

public interface DatapumpFileActionIF {

	void sendToServer(Path localFile) throws IOException;

	void getFromServer(Path localFile) throws IOException;

	void deleteFromServer() throws IOException;

}
