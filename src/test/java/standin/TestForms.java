// Test helper: a fresh store loaded from an example seed file, and the last message a form showed.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public final class TestForms {

    private TestForms() {
    }

    /** Empties the store and loads the seed file of example/ (such as "attfile.json"). */
    public static void seed(String exampleFile) {
        Store.reset();
        try (InputStream in = Files.newInputStream(Paths.get("example", exampleFile))) {
            Store.get().loadSeed(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The last message the form showed, or null when it showed none. */
    public static String last(FormView view) {
        List<String> messages = view.getMessages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
