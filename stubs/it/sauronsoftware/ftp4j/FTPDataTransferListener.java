// Stand-in for the ftp4j library's FTPDataTransferListener: told by FTPClient.upload how a
// transfer goes. started() once the data connection is open, transferred(n) after each block of n
// bytes, then completed() when the server has the whole file, or failed() when the transfer
// breaks off. aborted() is for a transfer stopped on request; the app never asks for that.
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {

    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
