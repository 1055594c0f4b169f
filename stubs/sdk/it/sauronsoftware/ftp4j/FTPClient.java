/*
 * Stand-in for ftp4j's client (not served): each call is handed on to commons-net's FTP client,
 * or its FTPS client when a security mode is set.
 */
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Every call goes straight to a commons-net client, so failures differ from ftp4j: a broken data
 * transfer surfaces as the plain IOException where ftp4j throws FTPDataTransferException, and
 * nothing can abort a transfer, so a listener's aborted() is never called.
 */
public class FTPClient {
    public static final int SECURITY_FTP = 0;
    public static final int SECURITY_FTPS = 1;
    public static final int SECURITY_FTPES = 2;

    private int security = SECURITY_FTP;
    private org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();

    public void setSecurity(int security) {
        this.security = security;
    }

    private void check(boolean ok) throws FTPException {
        if (!ok) {
            throw new FTPException(client.getReplyCode(), client.getReplyString());
        }
    }

    public String[] connect(String host, int port) throws IOException, FTPException {
        // Security is not checked here: 0 gives plain FTP, 1 gives implicit FTPS and every other
        // value gives explicit FTPS, whereas ftp4j's setSecurity rejects a value outside its three
        // constants.
        client = security == SECURITY_FTP ? new org.apache.commons.net.ftp.FTPClient() : new FTPSClient(security == SECURITY_FTPS);
        client.setConnectTimeout(15000);
        client.connect(host, port);
        check(FTPReply.isPositiveCompletion(client.getReplyCode()));
        return client.getReplyStrings();
    }

    public void login(String username, String password) throws IOException, FTPException {
        check(client.login(username, password));
        if (client instanceof FTPSClient) {
            ((FTPSClient) client).execPBSZ(0);
            ((FTPSClient) client).execPROT("P");
        }
        client.enterLocalPassiveMode();
        client.setFileType(FTP.BINARY_FILE_TYPE);
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void disconnect(boolean sendQuitCommand) throws IOException {
        if (sendQuitCommand) {
            client.logout();
        }
        client.disconnect();
    }

    public void changeDirectory(String path) throws IOException, FTPException {
        check(client.changeWorkingDirectory(path));
    }

    public FTPFile[] list() throws IOException, FTPException {
        org.apache.commons.net.ftp.FTPFile[] entries = client.listFiles();
        check(FTPReply.isPositiveCompletion(client.getReplyCode()));
        FTPFile[] files = new FTPFile[entries.length];
        for (int i = 0; i < entries.length; i++) {
            org.apache.commons.net.ftp.FTPFile entry = entries[i];
            int type = entry.isDirectory() ? FTPFile.TYPE_DIRECTORY : entry.isSymbolicLink() ? FTPFile.TYPE_LINK : FTPFile.TYPE_FILE;
            files[i] = new FTPFile(entry.getName(), type, entry.getSize(), entry.getTimestamp() == null ? null : entry.getTimestamp().getTime(), entry.getLink());
        }
        return files;
    }

    public void createDirectory(String name) throws IOException, FTPException {
        check(client.makeDirectory(name));
    }

    public void deleteFile(String name) throws IOException, FTPException {
        check(client.deleteFile(name));
    }

    public void deleteDirectory(String name) throws IOException, FTPException {
        check(client.removeDirectory(name));
    }

    public void download(String remoteFileName, File localFile, FTPDataTransferListener listener) throws IOException, FTPException {
        InputStream in = client.retrieveFileStream(remoteFileName);
        check(in != null);
        transfer(in, new FileOutputStream(localFile), listener);
    }

    public void upload(File file, FTPDataTransferListener listener) throws IOException, FTPException {
        OutputStream out = client.storeFileStream(file.getName());
        check(out != null);
        transfer(new FileInputStream(file), out, listener);
    }

    private void transfer(InputStream in, OutputStream out, FTPDataTransferListener listener) throws IOException, FTPException {
        if (listener != null) {
            listener.started();
        }
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                if (listener != null) {
                    listener.transferred(n);
                }
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.failed();
            }
            throw e;
        } finally {
            in.close();
            out.close();
        }
        check(client.completePendingCommand());
        if (listener != null) {
            listener.completed();
        }
    }
}
