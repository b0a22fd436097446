/*
 * Resolves "rw" URIs to ordinary paths under the installation directory held in the RW_DIR
 * setting, and passes every other provider operation to the platform's default provider. Because
 * getPath returns paths of the default file system, the operations that later receive those paths
 * run on the default provider held in DEFAULT. The only shared state is that field and the global
 * Settings read by getPath.
 */
package ch.tkl.rw.fs;

import java.io.IOException;
import java.net.URI;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.AccessMode;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryStream;
import java.nio.file.FileStore;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.FileAttributeView;
import java.nio.file.spi.FileSystemProvider;
import java.util.Map;
import java.util.Set;

import ch.tkl.rw.BaseSettings;
import ch.tkl.utils.Settings;

/**
 * The "rw" scheme: rw:///Assets/... is the same path under the RW installation, the setting
 * RW_DIR. The paths it gives belong to the default file system, so every other operation is
 * handed over to the default provider.
 */
public class RWFileSystemProvider extends FileSystemProvider {

	/**
	 * Taken once when the class loads and never reassigned, so every delegating method below uses
	 * the same provider.
	 */
	private static FileSystemProvider DEFAULT = FileSystems.getDefault().provider();

	@Override
	public String getScheme() {
		return "rw";
	}

	/**
	 * Needs Settings.loadSettings("RWInfo") first, or there is no RW_DIR.
	 */
	@Override
	public Path getPath(URI uri) {
		return Paths.get(Settings.get(BaseSettings.RW_DIR), uri.getPath());
	}

	/**
	 * The rw URI itself is passed on, so the file system returned or the exception thrown is
	 * whatever the default provider gives for that URI.
	 */
	@Override
	public FileSystem newFileSystem(URI uri, Map<String, ?> env) throws IOException {
		return DEFAULT.newFileSystem(uri, env);
	}

	@Override
	public FileSystem getFileSystem(URI uri) {
		return DEFAULT.getFileSystem(uri);
	}

	/**
	 * This method and all those after it forward their arguments unchanged, so results and
	 * IOExceptions are exactly those of the default provider for the same path.
	 */
	@Override
	public SeekableByteChannel newByteChannel(Path path, Set<? extends OpenOption> options, FileAttribute<?>... attrs)
			throws IOException {
		return DEFAULT.newByteChannel(path, options, attrs);
	}

	@Override
	public DirectoryStream<Path> newDirectoryStream(Path dir, DirectoryStream.Filter<? super Path> filter)
			throws IOException {
		return DEFAULT.newDirectoryStream(dir, filter);
	}

	@Override
	public void createDirectory(Path dir, FileAttribute<?>... attrs) throws IOException {
		DEFAULT.createDirectory(dir, attrs);
	}

	@Override
	public void delete(Path path) throws IOException {
		DEFAULT.delete(path);
	}

	@Override
	public void copy(Path source, Path target, CopyOption... options) throws IOException {
		DEFAULT.copy(source, target, options);
	}

	@Override
	public void move(Path source, Path target, CopyOption... options) throws IOException {
		DEFAULT.move(source, target, options);
	}

	@Override
	public boolean isSameFile(Path path, Path path2) throws IOException {
		return DEFAULT.isSameFile(path, path2);
	}

	@Override
	public boolean isHidden(Path path) throws IOException {
		return DEFAULT.isHidden(path);
	}

	@Override
	public FileStore getFileStore(Path path) throws IOException {
		return DEFAULT.getFileStore(path);
	}

	@Override
	public void checkAccess(Path path, AccessMode... modes) throws IOException {
		DEFAULT.checkAccess(path, modes);
	}

	@Override
	public <V extends FileAttributeView> V getFileAttributeView(Path path, Class<V> type, LinkOption... options) {
		return DEFAULT.getFileAttributeView(path, type, options);
	}

	@Override
	public <A extends BasicFileAttributes> A readAttributes(Path path, Class<A> type, LinkOption... options)
			throws IOException {
		return DEFAULT.readAttributes(path, type, options);
	}

	@Override
	public Map<String, Object> readAttributes(Path path, String attributes, LinkOption... options) throws IOException {
		return DEFAULT.readAttributes(path, attributes, options);
	}

	@Override
	public void setAttribute(Path path, String attribute, Object value, LinkOption... options) throws IOException {
		DEFAULT.setAttribute(path, attribute, value, options);
	}
}
