/*
 * Checks KoksMarkdownParser.parse, which turns text into blocks, each with a type, a heading level
 * and styled spans. A Span holds its text, bold, italic and code flags, and a link URL.
 */
package pl.normevia.kokslib.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import pl.normevia.kokslib.network.KoksMarkdownParser.Block;
import pl.normevia.kokslib.network.KoksMarkdownParser.BlockType;
import pl.normevia.kokslib.network.KoksMarkdownParser.Span;

class KoksMarkdownParserTest {

    /**
     * A span with no styles and no link.
     */
    private static Span plain(String text) {
        return new Span(text, false, false, false, null);
    }

    @Test
    void blocksAreHeadingsUpToLevelThreeBulletsParagraphsAndSpacers() {
        // The \r\n ending parses like \n. The fourth-level heading is kept as a paragraph with its
        // hashes, and both - and * start bullets. The empty line gives a spacer, and the HTML tags
        // are stripped down to their text.
        List<Block> blocks = KoksMarkdownParser.parse("# One\r\n### Three\n#### Four\n- item\n* other\n\n<b>text</b>");

        assertEquals(List.of(
                new Block(BlockType.HEADING, 1, List.of(plain("One"))),
                new Block(BlockType.HEADING, 3, List.of(plain("Three"))),
                new Block(BlockType.PARAGRAPH, 0, List.of(plain("#### Four"))),
                new Block(BlockType.BULLET, 0, List.of(plain("item"))),
                new Block(BlockType.BULLET, 0, List.of(plain("other"))),
                new Block(BlockType.SPACER, 0, List.of()),
                new Block(BlockType.PARAGRAPH, 0, List.of(plain("text")))), blocks);
    }

    @Test
    void inlineStylesCodeAndLinks() {
        // The spaces between marked parts become their own plain spans. The http link loses its
        // URL, leaving its label as plain text.
        List<Span> spans = KoksMarkdownParser.parse("**bold** *it* `code` [safe](https://a.example) [unsafe](http://b.example)").get(0).spans();

        assertEquals(List.of(
                new Span("bold", true, false, false, null), plain(" "),
                new Span("it", false, true, false, null), plain(" "),
                new Span("code", false, false, true, null), plain(" "),
                new Span("safe", false, false, false, "https://a.example"), plain(" "),
                plain("unsafe")), spans);
    }

    @Test
    void tableAndImageLinesAreFlattenedAndLongTextIsCut() {
        // Table pipes become spaces and the rest of the line is kept literally, bold markers
        // included. An image keeps its alt text and loses its URL.
        assertEquals(List.of(plain(" **a** --- ")), KoksMarkdownParser.parse("|**a**|---|").get(0).spans());
        assertEquals(List.of(plain("Logo caption")), KoksMarkdownParser.parse("![Logo](https://a.example/l.png) caption").get(0).spans());

        // The text is fifty characters over the limit and is expected to come back as one span cut
        // to exactly the limit.
        String text = KoksMarkdownParser.parse("x".repeat(KoksMarkdownParser.MAX_MARKDOWN_LENGTH + 50)).get(0).spans().get(0).text();
        assertEquals(KoksMarkdownParser.MAX_MARKDOWN_LENGTH, text.length());
    }
}
