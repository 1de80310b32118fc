// Stand-in for the ftp4j library's FTPClient: the calls the app makes, carried out by Apache
// commons-net's FTPClient. As in ftp4j, data connections are passive, and a command the server
// refuses throws an IOException that carries the server's reply. As http.proxyHost does for
// HTTP, the settings ftp.proxyHost and ftp.proxyPort send every connection to that FTP server
// instead of the host the app names.
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {

    public static final int TYPE_BINARY = 2;

    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int BUFFER_SIZE = 4096;

    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
    private int type;

    public void connect(String host, int port) throws IOException {
        if (ftp.isConnected()) {
            throw new IllegalStateException("Client already connected");
        }
        ftp.setConnectTimeout(CONNECT_TIMEOUT_MS);
        if (System.getProperty("ftp.proxyHost") != null) {
            host = System.getProperty("ftp.proxyHost");
            port = Integer.getInteger("ftp.proxyPort", port);
        }
        ftp.connect(host, port);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            String reply = lastReply();
            ftp.disconnect();
            throw new IOException("Connection refused by " + host + ": " + reply);
        }
        ftp.enterLocalPassiveMode();
    }

    public void login(String user, String password) throws IOException {
        check(ftp.login(user, password), "Login as " + user);
    }

    /** Takes effect at the next transfer, as in ftp4j. */
    public void setType(int type) {
        this.type = type;
    }

    public String currentDirectory() throws IOException {
        String path = ftp.printWorkingDirectory();
        check(path != null, "PWD");
        return path;
    }

    public void createDirectory(String path) throws IOException {
        check(ftp.makeDirectory(path), "MKD " + path);
    }

    public void changeDirectory(String path) throws IOException {
        check(ftp.changeWorkingDirectory(path), "CWD " + path);
    }

    public String[] listNames() throws IOException {
        String[] names = ftp.listNames();
        check(names != null, "NLST");
        return names;
    }

    /** Writes the remote file of the current directory into localFile. */
    public void download(String remoteFileName, File localFile) throws IOException {
        applyType();
        try (OutputStream out = new FileOutputStream(localFile)) {
            check(ftp.retrieveFile(remoteFileName, out), "RETR " + remoteFileName);
        }
    }

    /**
     * Stores the file in the current directory under its own name. Every failure after the file
     * was found is reported to the listener with failed() before it is thrown.
     */
    public void upload(File file, FTPDataTransferListener listener) throws IOException {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        try (InputStream in = new FileInputStream(file)) {
            applyType();
            OutputStream out = ftp.storeFileStream(file.getName());
            check(out != null, "STOR " + file.getName());
            listener.started();
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    listener.transferred(count);
                }
            } finally {
                out.close();
            }
            check(ftp.completePendingCommand(), "STOR " + file.getName());
        } catch (IOException e) {
            listener.failed();
            throw e;
        }
        listener.completed();
    }

    /** With sendQuitCommand the server is told QUIT first; the connection is closed either way. */
    public void disconnect(boolean sendQuitCommand) throws IOException {
        if (!ftp.isConnected()) {
            throw new IllegalStateException("Client not connected");
        }
        try {
            if (sendQuitCommand) {
                ftp.logout();
            }
        } finally {
            ftp.disconnect();
        }
    }

    private void applyType() throws IOException {
        int fileType = type == TYPE_BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE;
        check(ftp.setFileType(fileType), "TYPE");
    }

    private void check(boolean ok, String command) throws IOException {
        if (!ok) {
            throw new IOException(command + " failed: " + lastReply());
        }
    }

    private String lastReply() {
        String reply = ftp.getReplyString();
        return reply == null ? "no reply" : reply.trim();
    }
}
