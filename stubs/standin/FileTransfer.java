/*
 * Stand-in for the file servers the download and upload queues talk to: "/file?name=" sends a file
 * of stubs/data/files (404 when there is none), "/upload?name=" keeps the request body as
 * request.outDir/upload/<name> and answers its length.
 */
package standin;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;

public class FileTransfer {

	public static class Download implements StandInServer.Handler {
		@Override
		public StandInServer.Response handle(StandInServer.Request request) throws Exception {
			String name = request.param("name");
			if (name == null) {
				return StandInServer.Response.status(400);
			}
			File file = new File(new File(request.dataDir, "files"), new File(name).getName());
			return StandInServer.Response.file(file, "application/octet-stream");
		}
	}

	public static class Upload implements StandInServer.Handler {
		@Override
		public StandInServer.Response handle(StandInServer.Request request) throws Exception {
			String name = request.param("name");
			if (name == null || !"POST".equals(request.method)) {
				return StandInServer.Response.status(400);
			}
			File folder = new File(request.outDir, "upload");
			folder.mkdirs();
			Files.write(new File(folder, new File(name).getName()).toPath(), request.body);
			return StandInServer.Response.json(new JSONObject().put("result", 1).put("size", request.body.length));
		}
	}
}
