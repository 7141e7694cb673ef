package com.solsadex.basic.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FTPUtilTest {

	@TempDir
	Path temp;

	private FtpServer server;

	private String folderUrl;

	@BeforeEach
	void startServer() throws Exception {
		Path home = Files.createDirectories(temp.resolve("home/dpdump"));
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(0);
		serverFactory.addListener("default", listenerFactory.createListener());
		BaseUser user = new BaseUser();
		user.setName("oracle");
		user.setPassword("secret");
		user.setHomeDirectory(home.getParent().toString());
		user.setAuthorities(List.of(new WritePermission()));
		serverFactory.getUserManager().save(user);
		server = serverFactory.createServer();
		server.start();
		int port = serverFactory.getListener("default").getPort();
		folderUrl = FTPUtil.buildURL("oracle", "secret", "127.0.0.1:" + port, "dpdump");
	}

	@AfterEach
	void stopServer() {
		server.stop();
	}

	@Test
	void putThenGetKeepsTheBytes() throws Exception {
		byte[] content = new byte[70000];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) i;
		}
		Path source = Files.write(temp.resolve("HR.dmp"), content);
		FTPUtil.put(folderUrl + "/HR.dmp", source);

		Path target = temp.resolve("copy.dmp");
		FTPUtil.get(folderUrl + "/HR.dmp", target);
		assertArrayEquals(content, Files.readAllBytes(target));
		assertArrayEquals(content, Files.readAllBytes(temp.resolve("home/dpdump/HR.dmp")));

		FTPUtil.put(folderUrl + "/HR.dmp", new ByteArrayInputStream(new byte[0]));
		assertEquals(0, Files.size(temp.resolve("home/dpdump/HR.dmp")));
	}
}
