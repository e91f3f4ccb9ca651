// Stand-in for Minecraft's MutableComponent: a translatable key is looked up in each
// assets/<namespace>/lang/en_us.json on the classpath; %s and %n$s take the arguments.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MutableComponent implements Component {
    /**
     * Only %s and %n$s are matched, so %% stays doubled, where the game prints one percent sign.
     */
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s");
    private static final Map<String, Map<String, String>> LANGUAGES = new HashMap<>();
    private final String literal;
    private final String key;
    private final Object[] args;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        if (literal != null) {
            return literal;
        }
        String template = translate(key);
        Matcher matcher = ARGUMENT.matcher(template);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
            // An argument past the end becomes empty text here, while the game shows the whole
            // template unformatted.
            Object arg = index < args.length ? args[index] : "";
            matcher.appendReplacement(out, Matcher.quoteReplacement(arg instanceof Component c ? c.getString() : String.valueOf(arg)));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /** Looks the key up in the lang file of each namespace the key names, e.g. "aldetra" in "block.aldetra.idle". */
    private static synchronized String translate(String key) {
        for (String namespace : key.split("\\.")) {
            String value = LANGUAGES.computeIfAbsent(namespace, MutableComponent::load).get(key);
            if (value != null) {
                return value;
            }
        }
        return key;
    }

    private static Map<String, String> load(String namespace) {
        Map<String, String> entries = new HashMap<>();
        try {
            Enumeration<URL> urls = MutableComponent.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
            while (urls.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    json.entrySet().forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return entries;
    }

    @Override
    public String toString() {
        return getString();
    }
}
