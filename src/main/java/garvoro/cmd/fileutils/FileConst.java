package garvoro.cmd.fileutils;

public final class  FileConst {
    
    /**
     * Buffer length in bytes for the gzip and zip copy loops.
     */
    public static final int BYTE_SIZE = 1024;
    
    private FileConst() {

    }

}
