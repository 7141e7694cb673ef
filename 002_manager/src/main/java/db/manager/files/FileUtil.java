package db.manager.files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public class FileUtil {

    private static final Logger LOGGER = Logger.getLogger(FileUtil.class);   // NOSONAR

    /**
     * Sizes use decimal units, 1000 per step rather than 1024.
     */
    private static final int ONE_KB = 1000;

    /**
     * 999 gives "999 B". 1,500,000 gives exp 2 and letter 'M', and 1500000 / 1000^2 prints "1.5
     * MB". Long.MAX_VALUE only reaches exp 6 ('E'), so the index stays inside the letter table.
     */
    public static String getSizeDisplay(long numberOfBytes) {
        String result;

        if (numberOfBytes < ONE_KB) {
            result = numberOfBytes + " B";
        } else {
            int exp = (int) (Math.log(numberOfBytes) / Math.log(ONE_KB));
            Character pre = "KMGTPEZY".charAt(exp - 1);
            result = String.format("%.1f %sB", numberOfBytes / Math.pow(ONE_KB, exp), pre);
        }

        return result;
    }

    public static String toUnixStyle(String path) {
        return path == null ? null : path.replace('\\', '/');
    }

    public static String readFile(InputStream is) {
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Lines come back without terminators, and blank lines between content become empty strings.
     * hasNext() is false once only whitespace is left, so trailing blank lines are dropped.
     */
    public static List<String> readFileByLine(InputStream is) {
        List<String> lines = new ArrayList<>();
        Scanner s = new Scanner(is);

        while (s.hasNext()) {
            lines.add(s.nextLine());
        }

        return lines;
    }

    /**
     * The {@link SimpleFileVisitor<Path>} to call for each item.
     * @param deleteRoot    <code>true</code> if the root object must be deleted too
     * @param dryRun        <code>true</code> if the process does nothing and logs what it wants to do...
     * @return  the {@link SimpleFileVisitor} created for a delete process
     */
    private static SimpleFileVisitor<Path> visiteAndDeleteRun(final boolean deleteRoot, final boolean dryRun)
    {
        // checkstyle.off: AnonymousInnerLength
        return new SimpleFileVisitor<Path>() {
            // Counts the directories entered but not yet left. The start directory is 1 while its
            // entries are visited and back to 0 when it is left. A start path that is a plain file
            // is visited at 0 too, so depth 0 always means the start path.
            private int depth = 0;

            private boolean deleteItem() {
                // Only the start path can be kept, and only when deleteRoot is false.
                return depth != 0 || deleteRoot;
            }

            private String getLogMessage(Path item, String itemType) {
                String actionPerformed = deleteItem() ? "Delete" : "Keep";
                return String.format("(%d) %s: %s => %s", depth, itemType, item.toFile().getAbsolutePath(), actionPerformed);
            }

            private void log(Path item, String itemType) {
                // In dry run every item is logged at info as "Delete" or "Keep", although nothing
                // is removed.
                if (dryRun) {
                    LOGGER.info(getLogMessage(item, itemType));
                } else if (LOGGER.isTraceEnabled()) {
                    String msg = getLogMessage(item, itemType);
                    LOGGER.trace(msg);
                }
            }

            private void deleteItem(Path item) throws IOException {
                if ( (!dryRun) && deleteItem() ) {
                    Files.delete(item);
                }
            }

            @Override   // delete the file ...
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                log(file, "file");
                deleteItem(file);
                return FileVisitResult.CONTINUE;
            }

            /*******************************************************************************/
            /* directory walk                                                              */
            /*******************************************************************************/

            @Override   // unable to access the file : abort the walk
            public FileVisitResult visitFileFailed(Path file, IOException ioe) throws IOException {
                // The exception stops the walk and leaves removeDirectory, so its caller learns
                // that part of the tree may still be there.
                return handleException(ioe);
            }

            private FileVisitResult handleException(IOException ioe) throws IOException {
                LOGGER.error("deleteFileOrFolder : Aborting, caught unexpected exception", ioe);
                throw ioe;
            }

            // on your entry, go deeper
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                depth += 1;
                return FileVisitResult.CONTINUE;
            }

            // on you exit, delete
            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException ioe) throws IOException {
                if (ioe != null) {
                    return handleException(ioe);
                }

                // Decrementing before the log and the delete brings the start directory back to
                // depth 0. The directory is deleted only after all its entries, because
                // Files.delete fails on a directory that is not empty.
                depth -= 1;
                log(dir, "folder");
                deleteItem(dir);

                return FileVisitResult.CONTINUE;
            }
        };

        // checkstyle.on: AnonymousInnerLength
    }

    /**
     * Remove a file or a whole folder...
     * @param path          the {@linkplain Path} to remove beginning with it
     * @param deleteRoot    <code>true</code> if the root object must be deleted too
     * @param dryRun        <code>true</code> if the process does nothing and logs what it wants to do...
     * @throws IOException  when the {@linkplain Path} is not properly removed
     */
    public static void removeDirectory(Path path, boolean deleteRoot, boolean dryRun) throws IOException {
        // walkFileTree stops at the first IOException that the visitor throws, and passes it on
        Files.walkFileTree(path, visiteAndDeleteRun(deleteRoot,dryRun));
    }

    /**
     * Remove a file or a whole folder...
     * @param path          the {@linkplain Path} to remove beginning with it
     * @param deleteRoot    <code>true</code> if the root object must be deleted too
     * @throws IOException  when the {@linkplain Path} is not properly removed
     */
    public static void removeDirectory(Path path, boolean deleteRoot) throws IOException {
        removeDirectory(path, deleteRoot, false);
    }

    /**
     * @param path  the {@link Path} to start with
     * @return      the sum of all size found (on a file or from the whole directory scrathed)
     */
    public static long sizeOfFileOrFolder(Path path) {
        // AtomicLong is a mutable holder the anonymous visitor can add to.
        final AtomicLong size = new AtomicLong(0);

        try {
            // walkFileTree will return immediately if we return FileVisitResult.TERMINATE!
            Files.walkFileTree(path, new SimpleFileVisitor<Path>() {

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    // Only visited files add to the total; directories themselves add nothing.
                    size.addAndGet(attrs.size());
                    return FileVisitResult.CONTINUE;
                }

                @Override
                // file could not be accessed
                public FileVisitResult visitFileFailed(Path file, IOException ioe) {
                    LOGGER.warn(String.format("size : skipped file (%s) because of the following exception", file), ioe);
                    // Files that cannot be read add 0 and the walk goes on, so the total may be
                    // low but no error is raised.
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException ioe) {
                    if (ioe != null) {
                        LOGGER.warn(String.format("size : had trouble traversing (%s) because of the following exception", dir), ioe);
                    }

                    return FileVisitResult.CONTINUE;
                }

            });
        } catch (IOException ioe) {
            LOGGER.error("size : Caught unexpected exception", ioe);

            // This visitor never throws, so an IOException reaching here is treated as impossible.
            throw new AssertionError("walkFileTree will not throw IOException if the FileVisitor does not");
        }

        return size.get();
    }


    /**
     * Check if a {@link Path} exists or not...
     * @param p the {@link Path} to check
     * @return  <code>null</code> if somehow haven't been able to figure out anything about the file...
     */
    public static Boolean fileExists(Path p) {
        // p must not be null.
        LOGGER.debug(String.format("fileExistss %s", p.toString()));
        final boolean exists = Files.exists(p);
        final boolean notExists = Files.notExists(p);

        // Files.exists() and Files.notExists() are both false when the existence can't be determined
        final Boolean result = exists || notExists ? exists : null;
        LOGGER.debug(String.format("Files.exists : %s, Files.notExists : %s, result : %s", Boolean.toString(exists),
                Boolean.toString(notExists), result == null ? "Unknown" : Boolean.toString(result)));

        return result;
    }

    /**
     * Check if a {@link File} exists or not...
     * @param f the {@link File} to check
     * @return  <code>null</code> if somehow haven't been able to figure out anything about the file...
     */
    public static Boolean fileExists(File f) {
        return fileExists(f.toPath());
    }

    /**
     * @param path  the {@link Path} to start with
     * @return      the size display of all size found (on a file or from the whole directory scrathed)
     */
    public static String sizeDisplayOfFileOrFolder(Path path) {
        return getSizeDisplay(sizeOfFileOrFolder(path));
    }

    /**
     * Utility class with static methods only. Private constructor to prevent instantiation.
     */
    private FileUtil() {
        super();
    }

}
