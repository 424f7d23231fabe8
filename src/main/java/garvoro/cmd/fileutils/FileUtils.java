package garvoro.cmd.fileutils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.tree.DefaultMutableTreeNode;

import garvoro.cmd.CommandFasade;
import garvoro.cmd.sql.ConnectionObject;
import garvoro.ui.exceptions.GarvoRoException;
import garvoro.utils.Msg;

import org.w3c.dom.Document;

/**
 * File util.
 * 
 */
public final class FileUtils {

    /**
     * Private construtor.
     */
    private FileUtils() {
    }

    /**
     * Update changes in tree node to xml file.
     * 
     * @param root root node
     * @param fileName filename
     * @throws GarvoRoException on error
     */
    public static void updateChangesToXmlSqlmarks(final DefaultMutableTreeNode root,
            final String fileName) throws GarvoRoException {
        SqlmarkTreeToDoc rtd = new SqlmarkTreeToDoc(root);
        // parse() must run before getDocument(), which returns null until then.
        rtd.parse();
        saveDocToXmlFile(rtd.getDocument(), fileName);
    }

    /**
     * Update changes in connection tree to xml file.
     * 
     * @param connections connections list
     * @param fileName filename
     * @throws GarvoRoException on error
     */
    public static void updateChangesToXmlConnections(final List<ConnectionObject> connections, final String fileName)
            throws GarvoRoException {
        // The ITEM order in the written file follows the order of the list.
        ConnectionTreeToDoc rtd = new ConnectionTreeToDoc(connections);
        rtd.parse();
        saveDocToXmlFile(rtd.getDocument(), fileName);
    }

    /**
     * Save dom to xml.
     * 
     * @param document dom object
     * @param fileName filename
     * @throws GarvoRoException on error
     */
    public static void saveDocToXmlFile(final Document document, final String fileName) throws GarvoRoException {
        CommandFasade.getInstance().saveDocToXml(document, fileName);
    }

    /**
     * Read lines from file.
     * 
     * @param filename filename
     * @return array
     * @throws GarvoRoException on error
     */
    public static String[] readLinesFromFile(final String filename) throws GarvoRoException {
        try (BufferedReader br = new BufferedReader(new FileReader(filename))) {
            List<String> lines = new ArrayList<String>();
            String line;
            while ((line = br.readLine()) != null) {
                // Length is checked before trimming, so a line of spaces is kept as an empty
                // string; only truly empty lines are dropped.
                if (line != null && line.length() > 0) {
                    lines.add(line.trim());
                }
            }
            return lines.toArray(new String[lines.size()]);
        } catch (IOException e) {
            throw new GarvoRoException(e);
        }
    }

    /**
     * Read lines from file as array.
     * 
     * @param filename filename
     * @return list
     * @throws GarvoRoException on error
     */
    public static List<String> readLinesFromFileAsArray(final String filename)
            throws GarvoRoException {
        File file = new File(filename);
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            List<String> lines = new ArrayList<String>();
            String line;
            while ((line = br.readLine()) != null) {
                // Same filter as readLinesFromFile: empty lines skipped, whitespace-only lines
                // kept as "".
                if (line != null && line.length() > 0) {
                    lines.add(line.trim());
                }
            }
            return lines;
        } catch (IOException e) {
            throw new GarvoRoException(e);
        }
    }

    /**
     * Store properties to file.
     * 
     * @param props properties
     * @param filename filename
     * @throws GarvoRoException on error
     */
    public static void storePropertiesToFile(final Properties props, final String filename)
            throws GarvoRoException {
        try (FileOutputStream fos = new FileOutputStream(filename)) {
            // A null comment adds no comment line of our own; Properties.store still writes its
            // timestamp line.
            props.store(fos, null);
        } catch (IOException e) {
            throw new GarvoRoException(e);
        }
    }

    /**
     * Load properties to property-object from file.
     * 
     * @param filename filename
     * @param requireFile when FileNotfoundException throw than true.
     * @throws IOException on error
     * @return properties object
     */
    public static Properties loadPopertiesFromFile(final String filename, final boolean requireFile)
            throws IOException {
        Properties props = new Properties();
        FileInputStream fis = null;
        // A missing file with requireFile false gives an empty Properties; any other IOException
        // always propagates.
        try {
            File file = new File(filename);
            fis = new FileInputStream(file);
            props.load(fis);
        } catch (FileNotFoundException e) {
            if (requireFile) {
                throw e;
            }
        } finally {
            // The stream is closed even when loading fails.
            if (fis != null) {
                fis.close();
            }
        }
        return props;
    }

    /**
     * Write data to fiile.
     * 
     * @param filename filename
     * @param data data
     * @throws IOException on error
     */
    public static void writeToFile(final String filename, final byte[] data) throws IOException {
        File file = new File(filename);
        // An existing file is overwritten, not appended to.
        OutputStream os = new FileOutputStream(file);
        try {
            os.write(data);
        } finally {
            os.close();
        }
    }

    /**
     * Write string to file.
     * 
     * @param file file
     * @param data data
     * @throws IOException on error
     */
    public static void writeToFile(final File file, final String data) throws IOException {
        FileWriter fw = null;
        try {
            // FileWriter encodes with the platform default charset; the writer is closed even if
            // writing fails.
            fw = new FileWriter(file);
            fw.write(data);
        } finally {
            if (fw != null) {
                fw.close();
            }
        }
    }

    /**
     * Gzip file.
     * 
     * @param file file
     * @throws IOException on error
     */
    public static void gzipFile(final File file) throws IOException {
        BufferedInputStream bis = null;
        GZIPOutputStream os = null;
        try {
            // The archive is written beside the source with ".gz" appended, e.g. "a.sql" becomes
            // "a.sql.gz"; the source stays.
            FileOutputStream fos = new FileOutputStream(file + ".gz");
            os = new GZIPOutputStream(fos);
            FileInputStream fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);
            byte[] buffer = new byte[FileConst.BYTE_SIZE];
            int len;
            // read returns -1 only at end of stream, so the loop stops there.
            while ((len = bis.read(buffer)) >= 0) {
                os.write(buffer, 0, len);
            }
        } finally {
            // A failing close is reported: closing the gzip stream writes its last block and
            // trailer, and the output is closed even when closing the input fails.
            try {
                if (bis != null) {
                    bis.close();
                }
            } finally {
                if (os != null) {
                    os.close();
                }
            }
        }
    }

    /**
     * Zip file.
     * 
     * @param file file
     * @throws IOException on error.
     */
    public static void zipFile(final File file) throws IOException {
        byte[] buffer = new byte[FileConst.BYTE_SIZE];
        ZipOutputStream zos = null;
        FileInputStream in = null;

        try {

            // The archive name is the source path plus ".zip"; the source stays.
            FileOutputStream out = new FileOutputStream(file + ".zip");
            zos = new ZipOutputStream(out);

            in = new FileInputStream(file);
            // The single entry holds only the file name, without its directories.
            zos.putNextEntry(new ZipEntry(file.getName()));
            int len;
            while ((len = in.read(buffer)) > 0) {
                zos.write(buffer, 0, len);
            }

            // The entry is closed before the stream so the zip directory covers it.
            zos.closeEntry();

        } finally {
            if (in != null) {
                in.close();
            }
            if (zos != null) {
                zos.close();
            }
        }
    }

    /**
     * Create file.
     * 
     * @param filename filename
     * @return file
     * @throws IOException on error
     * @throws GarvoRoException on error
     */
    public static File createFile(final String filename) throws IOException, GarvoRoException {
        File ret = new File(filename);
        
        // An existing file is returned unchanged, without any permission check.
        if (!ret.exists()) {
            File parent = ret.getParentFile();
            if (parent != null && ! parent.exists()) {
                // Write permission is set only on a directory this call created.
                if (parent.mkdirs()) {
                    parent.setWritable(true);
                }
            }
            // The permission check runs only when this call created the file.
            if (ret.createNewFile()) {
                if (! ret.canWrite()) {
                    if (! ret.setWritable(true)) {
                        throw new GarvoRoException(Msg
                                .getMessage("Check your permissions in directory #",ret.getParentFile().getPath()));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Read whole file.
     * 
     * @param file file
     * @return rtcc
     * @throws GarvoRoException on error
     */
    public static byte[] readFile(final File file) throws GarvoRoException {

        byte[] ret = null;

        try (InputStream isr = new FileInputStream(file)) {

            // The array is sized from the length at open time; an empty file gives a zero-length
            // array.
            ret = new byte[(int) file.length()];
            int c;
            int idx = 0;
            while ((c = isr.read()) != -1) {
                ret[idx++] = (byte) c;
            }
        } catch (IOException e) {
            throw new GarvoRoException(e.toString());
        }
        return ret;
    }

    /**
     * Delete file.
     * 
     * @param filename filename
     * @return rtc
     */
    public static boolean deleteFile(final String filename) {
        // Returns false both when the file is missing and when deletion fails.
        File f = new File(filename);
        if (f.exists()) {
            return f.delete();
        }
        return false;
    }

}
