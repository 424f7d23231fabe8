package garvoro.cmd.fileutils;

public final class  FileConst {
    
    /**
     * Buffer length in bytes for the gzip and zip copy loops.
     */
    public static final int BYTE_SIZE = 1024;

    /** Files the program writes at run time, relative to the working directory. */
    public static final String CONNECTIONS_XML = "configs/connections.xml";
    public static final String SQLMARKS_XML = "configs/sqlmarks.xml";
    
    private FileConst() {

    }

}
