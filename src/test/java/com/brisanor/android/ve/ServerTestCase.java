package com.brisanor.android.ve;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.brisanor.android.lcmn.LibraryActivity;
import com.brisanor.android.lcmn.LibraryCpgManager;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.stores.PublicationStore;
import com.brisanor.android.ve.managers.ViewerCpgManager;
import com.brisanor.android.ve.managers.authentication.ViewerAuthenticationManager;
import com.brisanor.android.ve.ui.ViewerLibraryActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import contentserver.ContentServer;

import static org.junit.Assert.assertTrue;


/**
 * Runs the content-server stand-in on a copy of stubs/server/data for the test class, and points
 * the app at it before each test's Application.onCreate reads the setting.
 */
public abstract class ServerTestCase extends AppTestCase {

    protected static ContentServer server;
    protected static Path data;

    /** The library last opened. */
    protected LibraryActivity library;

    private final Map<Path, byte[]> originals = new HashMap<>();

    @BeforeClass
    public static void startServer() throws IOException {
        data = Files.createTempDirectory("content-server");
        copyTree(Paths.get("stubs/server/data"), data);
        server = ContentServer.start(0, data);
        System.setProperty("ve.baseUrl", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("ve.baseUrl");
        server.stop();
    }

    protected static void copyTree(Path source, Path target) throws IOException {
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = target.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
    }

    /** Replaces text in a data file of the stand-in; the file is restored after the test. */
    protected void editData(String file, String from, String to) throws IOException {
        Path path = data.resolve(file);
        byte[] original = Files.readAllBytes(path);
        originals.putIfAbsent(path, original);
        String text = new String(original, StandardCharsets.UTF_8);
        assertTrue(text.contains(from));
        Files.write(path, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void restoreData() throws IOException {
        for (Map.Entry<Path, byte[]> original : originals.entrySet()) {
            Files.write(original.getKey(), original.getValue());
        }
        originals.clear();
    }

    protected static ViewerAuthenticationManager auth() {
        return ViewerCpgManager.getInstance().getEntity(ViewerAuthenticationManager.class);
    }

    protected static Publication publication(String productIdentifier) {
        return LibraryCpgManager.getInstance().getEntity(PublicationStore.class).getPublicationWithProductIdentifier(productIdentifier);
    }

    /** Fills the login prompt in front and submits it. */
    protected static AlertDialog submitLogin(String username, String password) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.login_credential_promt_alert_username)).setText(username);
        ((EditText) prompt.findViewById(R.id.login_credential_promt_alert_password)).setText(password);
        assertTrue(prompt.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return prompt;
    }

    /**
     * Signs in through the viewer's authentication manager and opens the library once its first
     * sync has filled the grid.
     */
    protected ActivityController<ViewerLibraryActivity> openLibraryAs(String username, String password) {
        auth().startUserLoginFlow(username, password);
        waitFor(auth()::isUserLoggedIn);
        ActivityController<ViewerLibraryActivity> controller = Robolectric.buildActivity(ViewerLibraryActivity.class).setup();
        library = controller.get();
        waitFor(() -> grid().getAdapter().getCount() > 0);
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
        return buildBaseLibrary(() -> true);
    }

    /** Opens the base library in the running app, waiting for its grid and then the condition. */
    protected ActivityController<LibraryActivity> buildBaseLibrary(BooleanSupplier ready) throws IOException {
        // The library sync asks for changes after the newest local date, which the app's first
        // start sets to now with its default configuration: the stand-in's data is dated a day later.
        FileTime published = FileTime.from(Instant.now().plus(1, ChronoUnit.DAYS));
        try (Stream<Path> files = Files.list(data)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.setLastModifiedTime(file, published);
            }
        }
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        library = controller.get();
        waitFor(() -> grid().getAdapter().getCount() > 0 && ready.getAsBoolean());
        return controller;
    }

    protected GridView grid() {
        return library.findViewById(R.id.library_grid_view);
    }

    /** The library's cell at that grid position, scrolled into view. */
    protected View cell(int position) {
        grid().setSelection(position);
        waitFor(() -> grid().getFirstVisiblePosition() <= position && position <= grid().getLastVisiblePosition());
        return grid().getChildAt(position - grid().getFirstVisiblePosition());
    }

    /** The library's cell of the publication, scrolled into view. */
    protected View cell(String productIdentifier) {
        ListAdapter adapter = grid().getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            if (((Publication) adapter.getItem(position)).getProductIdentifier().equals(productIdentifier)) {
                return cell(position);
            }
        }
        throw new AssertionError(productIdentifier + " is not in the library");
    }

    /** The cell's action button. */
    protected static View button(View cell) {
        return cell.findViewById(R.id.action_button);
    }
}
