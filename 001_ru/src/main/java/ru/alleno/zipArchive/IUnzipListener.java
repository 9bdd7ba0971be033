package ru.alleno.zipArchive;

/**
 * The main interface for receipt messages about state of decompression of file.
 */
public interface IUnzipListener {

    /**
     * Event of distribution of process of Unzipping of files.
     *
     * @param percent
     *            int param in percentage equivalent percentage of current state of process.
     */
    void onUnzipping(int percent);

    /**
     * Event of definition wrong result of process Unzipping of file.
     *
     * @param code
     *            error code which corresponds current process of Unzipping
     */
    void onError(int code);

    /**
     * Event of the termination process's of Unzipping of file.
     */
    void onEnd();
}
