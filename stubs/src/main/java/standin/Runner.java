// Host stand-in: the runner. It loads seed data, opens a form and plays a script of user actions, printing after
// each action what changed for the user. Usage: Runner <script> [seed.json ...]; the commands are in README.md.
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;

public class Runner {

    private FormView current;
    private final Map<FormView, Map<String, String>> seen = new LinkedHashMap<>();
    private final Map<FormView, Integer> messagesSeen = new HashMap<>();
    private int logSeen;

    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.err.println("usage: Runner <script> [seed.json ...]");
            System.exit(2);
        }
        Runner runner = new Runner();
        for (int i = 1; i < args.length; i++) {
            runner.load(args[i]);
        }
        int line = 0;
        for (String text : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            line++;
            if (text.trim().isEmpty() || text.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + text.trim());
            try {
                runner.run(tokens(text.trim()));
            } catch (RuntimeException e) {
                System.out.println("  failed at line " + line + ": " + e);
                System.exit(1);
            }
            runner.report();
        }
    }

    private void load(String file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            Store.get().loadSeed(in);
        }
        System.out.println("loaded " + file);
    }

    /** Splits a line into words; "quoted text" and {json} stay one word. */
    static List<String> tokens(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        int depth = 0;
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"' && depth == 0) {
                quoted = !quoted;
            } else if (!quoted && (c == '{' || c == '[')) {
                depth++;
            } else if (!quoted && (c == '}' || c == ']')) {
                depth--;
            }
            if (c == ' ' && !quoted && depth == 0) {
                if (word.length() > 0) {
                    words.add(word.toString());
                    word.setLength(0);
                }
            } else {
                word.append(c);
            }
        }
        if (word.length() > 0) {
            words.add(word.toString());
        }
        return words;
    }

    /** A script value: null, true, false, a number, {json}, "text" or plain text. */
    static Object value(String word) {
        if ("null".equals(word)) {
            return null;
        }
        if ("true".equals(word) || "false".equals(word)) {
            return Boolean.valueOf(word);
        }
        if (word.matches("-?\\d+")) {
            return Long.valueOf(word);
        }
        if (word.matches("-?\\d+\\.\\d+")) {
            return new BigDecimal(word);
        }
        if (word.startsWith("{") || word.startsWith("[")) {
            return JSON.parse(word);
        }
        return word.startsWith("\"") && word.endsWith("\"") && word.length() > 1 ? word.substring(1, word.length() - 1) : word;
    }

    private static int[] rows(String word) {
        String[] parts = word.split(",");
        int[] rows = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            rows[i] = Integer.parseInt(parts[i].trim());
        }
        return rows;
    }

    void run(List<String> words) throws IOException {
        String command = words.get(0);
        switch (command) {
            case "load":
                load(words.get(1));
                return;
            case "open":
            case "list":
                FormShowParameter parameter = "list".equals(command) ? new ListShowParameter() : new FormShowParameter();
                parameter.setFormId(words.get(1));
                int next = 2;
                if (words.size() > 2 && !words.get(2).contains("=")) {
                    parameter.setPkId(value(words.get(2)));
                    next = 3;
                }
                for (String pair : words.subList(next, words.size())) {
                    parameter.setCustomParam(pair.substring(0, pair.indexOf('=')), value(pair.substring(pair.indexOf('=') + 1)));
                }
                current = "list".equals(command) ? ListView.openList(parameter) : FormView.open(parameter, null);
                System.out.println("  opened " + current.getMeta().getId() + (current.parameter.getPkId() == null ? "" : " #" + current.parameter.getPkId()));
                return;
            case "message":
                System.out.println("  message " + words.get(2) + " " + MessageQueue.deliver(words.get(1), words.get(2), value(words.get(3))));
                return;
            default:
        }
        if (current == null) {
            throw new IllegalStateException("no form is open");
        }
        switch (command) {
            case "set":
                current.enter(words.get(1), value(words.get(2)), -1);
                break;
            case "cell":
                current.enter(words.get(1), value(words.get(3)), Integer.parseInt(words.get(2)));
                break;
            case "addrow":
                current.getModel().batchCreateNewEntryRow(words.get(1), words.size() > 2 ? Integer.parseInt(words.get(2)) : 1);
                break;
            case "delrow":
                current.getModel().deleteEntryRows(words.get(1), rows(words.get(2)));
                break;
            case "filter":
                List<Object> values = new ArrayList<>();
                words.subList(2, words.size()).forEach(word -> values.add(value(word)));
                ((ListView) current).search(words.get(1), values);
                break;
            case "select":
                if (current instanceof ListView && words.size() == 2) {
                    ((ListView) current).select(rows(words.get(1)));
                } else if (current.lists.containsKey(words.get(1))) {
                    current.lists.get(words.get(1)).select(rows(words.get(2)));
                } else {
                    current.setState("selected", words.get(1), rows(words.get(2)));
                    current.model.focus(words.get(1), rows(words.get(2))[0]);
                }
                break;
            case "click":
                current.click(words.get(1));
                break;
            case "item":
                current.clickItem(words.get(1), words.get(2));
                break;
            case "custom":
                String eventArgs = words.size() > 3 ? words.get(3) : null;
                current.customEvent(words.get(1), words.get(2), eventArgs != null && eventArgs.startsWith("\"") ? (String) value(eventArgs) : eventArgs);
                break;
            case "hyperlink":
                current.clickHyperLink(words.get(1), Integer.parseInt(words.get(2)));
                break;
            case "pick":
                current.pick(words.get(1), words.size() > 3 ? Integer.parseInt(words.get(3)) : -1, (Object[]) words.get(2).split(","));
                break;
            case "lookup":
                current.openLookup(words.get(1), words.size() > 2 ? Integer.parseInt(words.get(2)) : -1);
                break;
            case "cond":
                current.setState("condition", words.get(1), value(words.get(2)) == null ? null : words.get(2));
                break;
            case "op":
                current.invokeOperation(words.get(1));
                break;
            case "import":
                Importer.run(current, words.get(1), words.get(2), words.get(3));
                break;
            case "close":
                current.close();
                break;
            case "return":
                current.returnDataToParent(value(words.get(1)));
                current.close();
                break;
            case "confirm":
                current.answer("yes".equals(words.get(1)));
                break;
            case "dialog":
                // a form with list plug-ins only is a list
                FormMeta dialogMeta = FormMeta.get(words.get(1));
                FormShowParameter dialog = dialogMeta.plugins(false).isEmpty() && !dialogMeta.plugins(true).isEmpty() ? new ListShowParameter() : new FormShowParameter();
                dialog.setFormId(words.get(1));
                dialog.setCustomParams(words.size() > 3 ? JSON.parseObject(words.get(3)) : new HashMap<>());
                dialog.setCloseCallBack(new CloseCallBack(current.plugins.isEmpty() ? "" : current.plugins.get(0).getClass().getName(), words.get(2)));
                current.showForm(dialog);
                // falls through to act in the dialog
            case "child":
                List<FormView> children = current.getChildren();
                if (children.isEmpty()) {
                    throw new IllegalStateException("no child form was opened");
                }
                current = children.get(children.size() - 1);
                System.out.println("  now in " + current.getMeta().getId());
                break;
            case "parent":
                current = current.parent;
                System.out.println("  now in " + current.getMeta().getId());
                break;
            case "show":
                seen.remove(current);
                break;
            default:
                throw new IllegalArgumentException("unknown command " + command);
        }
    }

    /** Prints what changed on each form since the last action, the new messages and the records stored. */
    private void report() {
        List<FormView> views = new ArrayList<>(FormView.PAGES.values());
        for (FormView view : seen.keySet()) {
            if (!views.contains(view)) {
                views.add(view);
            }
        }
        for (FormView view : views) {
            String prefix = view == current ? "  " : "  [" + view.getMeta().getId() + "] ";
            Map<String, String> before = seen.get(view);
            if (before == null && view != current && !seen.isEmpty()) {
                System.out.println(prefix + "form opened" + (view.parameter.getCaption() == null ? "" : ": " + view.parameter.getCaption()));
            }
            Map<String, String> now = view.snapshot();
            for (Map.Entry<String, String> entry : now.entrySet()) {
                String old = before == null ? null : before.get(entry.getKey());
                if (!entry.getValue().equals(old)) {
                    System.out.println(prefix + entry.getKey() + ": " + (old == null ? "" : old + " -> ") + entry.getValue());
                }
            }
            List<String> messages = view.getMessages();
            for (int i = messagesSeen.getOrDefault(view, 0); i < messages.size(); i++) {
                System.out.println(prefix + messages.get(i));
            }
            messagesSeen.put(view, messages.size());
            if (view.isClosed()) {
                System.out.println(prefix + "form closed");
                seen.remove(view);
            } else {
                seen.put(view, now);
            }
        }
        List<String> log = Store.get().getLog();
        for (; logSeen < log.size(); logSeen++) {
            System.out.println("  store: " + log.get(logSeen));
        }
    }
}
