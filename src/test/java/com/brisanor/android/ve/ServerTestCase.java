package com.brisanor.android.ve;

import android.widget.GridView;

import com.brisanor.android.lcmn.LibraryActivity;
import com.brisanor.android.ve.managers.ViewerCpgManager;
import com.brisanor.android.ve.managers.authentication.ViewerAuthenticationManager;
import com.brisanor.android.ve.ui.ViewerLibraryActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.stream.Stream;

import contentserver.ContentServer;


/**
 * Runs the content-server stand-in on a copy of stubs/server/data for the test class, and points
 * the app at it before each test's Application.onCreate reads the setting.
 */
public abstract class ServerTestCase extends AppTestCase {

    protected static ContentServer server;
    protected static Path data;

    @BeforeClass
    public static void startServer() throws IOException {
        data = Files.createTempDirectory("content-server");
        Path source = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = data.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        server = ContentServer.start(0, data);
        System.setProperty("ve.baseUrl", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("ve.baseUrl");
        server.stop();
    }

    /**
     * Signs in through the viewer's authentication manager and opens the library once its first
     * sync has filled the grid.
     */
    protected static ActivityController<ViewerLibraryActivity> openLibraryAs(String username, String password) {
        ViewerAuthenticationManager auth = ViewerCpgManager.getInstance().getEntity(ViewerAuthenticationManager.class);
        auth.startUserLoginFlow(username, password);
        waitFor(auth::isUserLoggedIn);
        ActivityController<ViewerLibraryActivity> controller = Robolectric.buildActivity(ViewerLibraryActivity.class).setup();
        GridView grid = controller.get().findViewById(R.id.library_grid_view);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        return controller;
    }

    /**
     * Opens the base library as a notification does in a later run of the app (the first run has
     * settled the application type): a cold start with the splash, the library's own sync, then
     * the grid.
     */
    protected ActivityController<LibraryActivity> openBaseLibrary() throws Exception {
        dropSingletons();
        RuntimeEnvironment.getApplication().onCreate();
        publishDataLater();
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        GridView grid = controller.get().findViewById(R.id.library_grid_view);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        return controller;
    }

    /**
     * The library sync asks for changes after the newest local date, which the app's first start
     * sets to now with its default configuration: the stand-in's data is dated a day later.
     */
    protected static void publishDataLater() throws IOException {
        FileTime published = FileTime.from(Instant.now().plus(1, ChronoUnit.DAYS));
        try (Stream<Path> files = Files.list(data)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.setLastModifiedTime(file, published);
            }
        }
    }
}
