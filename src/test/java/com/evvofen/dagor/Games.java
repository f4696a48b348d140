package com.evvofen.dagor;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** Starts the game for a test as the program starts it, with the game's data already installed. */
class Games {
	static final Path ASSETS = Paths.get("src/main/assets");

	/** Mounted storage with room, and the game's data in place. */
	static File installedData() throws IOException {
		File data = new File(Host.storage(Environment.MEDIA_MOUNTED, 512), "ModernConflict");
		try (Stream<Path> files = Files.walk(ASSETS)) {
			for (Path asset : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Path copy = data.toPath().resolve(ASSETS.relativize(asset).toString());
				Files.createDirectories(copy.getParent());
				Files.copy(asset, copy, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return data;
	}

	/** The game launched on installed data, its engine running on a landscape surface. */
	static Host started() throws IOException {
		installedData();
		Host host = Host.launch();
		host.surface(1280, 800);
		return host;
	}
}
