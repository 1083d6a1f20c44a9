/*
 * Converts a limited subset of Markdown into a flat list of blocks, each holding styled spans for
 * rendering. `parse` classifies each line after HTML-tag removal as a spacer, heading, bullet,
 * table or image fallback, or paragraph. `parseInline` splits non-fallback text into spans that
 * toggle bold and italic and recognise inline code and links. Only https link targets are kept on
 * spans.
 */
package pl.normevia.kokslib.network;

import java.util.ArrayList;
import java.util.List;

public final class KoksMarkdownParser {
    /**
     * Longer input is truncated by `parse` rather than rejected.
     */
    public static final int MAX_MARKDOWN_LENGTH = 16 * 1024;

    private KoksMarkdownParser() {}

    public static List<Block> parse(String markdown) {
        if (markdown == null || markdown.isBlank()) return List.of();
        // The text is cut to the first 16384 characters, which may split a line or syntax element.
        String bounded = markdown.substring(0, Math.min(markdown.length(), MAX_MARKDOWN_LENGTH));
        List<Block> blocks = new ArrayList<>();
        // The limit -1 keeps trailing empty strings, so text ending in "\n" yields a trailing
        // spacer.
        for (String rawLine : bounded.replace("\r", "").split("\n", -1)) {
            // Removes tag-like runs of up to 512 characters between angle brackets, and a line
            // containing only tags then becomes a spacer.
            String line = stripHtml(rawLine);
            if (line.isBlank()) {
                blocks.add(new Block(BlockType.SPACER, 0, List.of()));
                continue;
            }
            int heading = headingLevel(line);
            if (heading > 0) blocks.add(new Block(BlockType.HEADING, heading, parseInline(line.substring(heading + 1).strip())));
            else if (line.startsWith("- ") || line.startsWith("* ")) blocks.add(new Block(BlockType.BULLET, 0, parseInline(line.substring(2).strip())));
            else if (looksLikeTableSyntax(line) || line.startsWith("![")) blocks.add(new Block(BlockType.PARAGRAPH, 0, List.of(new Span(stripUnsupported(line), false, false, false, null))));
            else blocks.add(new Block(BlockType.PARAGRAPH, 0, parseInline(line.strip())));
        }
        return List.copyOf(blocks);
    }

    /**
     * Given "a **b** c", this yields spans "a " (plain), "b" (bold) and " c" (plain). An unclosed
     * marker keeps its style to the end of the text.
     */
    private static List<Span> parseInline(String value) {
        List<Span> spans = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        boolean bold = false, italic = false;
        for (int i = 0; i < value.length(); ) {
            // "**" is checked before the single-star case, so a double star toggles bold rather
            // than toggling italic twice.
            if (value.startsWith("**", i)) { flush(spans, text, bold, italic, false, null); bold = !bold; i += 2; continue; }
            char current = value.charAt(i);
            if (current == '*' || current == '_') { flush(spans, text, bold, italic, false, null); italic = !italic; i++; continue; }
            if (current == '`') {
                int close = value.indexOf('`', i + 1);
                // An empty pair or an unclosed backtick falls through, so the backtick is kept as
                // literal text.
                if (close > i + 1) { flush(spans, text, bold, italic, false, null); spans.add(new Span(value.substring(i + 1, close), bold, italic, true, null)); i = close + 1; continue; }
            }
            if (current == '[') {
                int labelEnd = value.indexOf(']', i + 1);
                int urlStart = labelEnd >= 0 ? labelEnd + 1 : -1;
                int urlEnd = urlStart >= 0 && urlStart < value.length() && value.charAt(urlStart) == '(' ? value.indexOf(')', urlStart + 1) : -1;
                // Both the label and the parentheses must be non-empty. A non-https target keeps
                // the label text but drops the link.
                if (labelEnd > i + 1 && urlEnd > urlStart + 1) {
                    String label = value.substring(i + 1, labelEnd), url = value.substring(urlStart + 1, urlEnd).strip();
                    flush(spans, text, bold, italic, false, null);
                    spans.add(new Span(label, bold, italic, false, KoksApiContent.isHttpsUrl(url) ? url : null));
                    i = urlEnd + 1;
                    continue;
                }
            }
            text.append(current); i++;
        }
        flush(spans, text, bold, italic, false, null);
        return List.copyOf(spans);
    }

    private static void flush(List<Span> spans, StringBuilder text, boolean bold, boolean italic, boolean code, String url) {
        if (text.isEmpty()) return;
        spans.add(new Span(text.toString(), bold, italic, code, url));
        text.setLength(0);
    }
    private static int headingLevel(String line) {
        int level = 0; while (level < line.length() && level < 3 && line.charAt(level) == '#') level++;
        // Only 1 to 3 hashes followed by a space count. For "#### x", the fourth character is '#',
        // so this returns 0 and the line becomes a paragraph.
        return level > 0 && level < line.length() && line.charAt(level) == ' ' ? level : 0;
    }
    private static String stripHtml(String value) { return value.replaceAll("<[^>]{0,512}>", ""); }
    /**
     * A pipe plus a run of three or more '-' or ':' characters, as in a separator row like
     * "|---|", marks the line as table syntax.
     */
    private static boolean looksLikeTableSyntax(String line) { return line.indexOf('|') >= 0 && line.matches(".*[-:]{3,}.*"); }
    /**
     * Pipes become spaces, and each image is reduced to its alt text.
     */
    private static String stripUnsupported(String line) { return line.replace("|", " ").replaceAll("!\\[([^]]*)]\\([^)]*\\)", "$1"); }

    public enum BlockType { HEADING, PARAGRAPH, BULLET, SPACER }
    public record Span(String text, boolean bold, boolean italic, boolean code, String httpsUrl) {
        /**
         * True only when `parseInline` accepted an https target.
         */
        public boolean link() { return httpsUrl != null; }
    }
    public record Block(BlockType type, int level, List<Span> spans) {}
}
