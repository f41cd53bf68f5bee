package pipe;

import java.io.PipedOutputStream;

/**
 * The writing end of a pipe whose reader uploads what is written. status tells how the upload
 * went: 0 while it runs, 1 when it failed, 2 when it finished.
 */
public class PipeOutputStream extends PipedOutputStream {
    public volatile int status;
}
