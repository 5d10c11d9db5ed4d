// Stand-in for Minecraft's TagParser: reads SNBT text (JSON text too) into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class TagParser {
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** Parses one compound; anything else, or text after it, throws. */
    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.readStruct();
        parser.skip();
        if (parser.pos < text.length()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, text, pos);
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private char peek() throws CommandSyntaxException {
        skip();
        if (pos >= text.length()) throw error("Unexpected end of input");
        return text.charAt(pos);
    }

    private void expect(char c) throws CommandSyntaxException {
        if (peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private CompoundTag readStruct() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        while (peek() != '}') {
            int start = pos;
            String key = readString();
            if (key.isEmpty() && pos == start) throw error("Expected key");
            expect(':');
            tag.put(key, readValue());
            if (peek() != ',') break;
            pos++;
        }
        expect('}');
        return tag;
    }

    private Tag readValue() throws CommandSyntaxException {
        char c = peek();
        if (c == '{') return readStruct();
        if (c == '[') return readList();
        if (c == '"' || c == '\'') return StringTag.valueOf(readString());
        String token = readString();
        if (token.isEmpty()) throw error("Expected value");
        try {
            return type(token);
        } catch (NumberFormatException e) {
            return StringTag.valueOf(token);
        }
    }

    private ListTag readList() throws CommandSyntaxException {
        expect('[');
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ';') throw error("Typed arrays are not supported");
        ListTag list = new ListTag();
        while (peek() != ']') {
            int start = pos;
            Tag value = readValue();
            try {
                list.add(value);
            } catch (UnsupportedOperationException e) {
                pos = start;
                throw error("Can't insert " + value.getId() + " into list of " + list.getElementType());
            }
            if (peek() != ',') break;
            pos++;
        }
        expect(']');
        return list;
    }

    /** A quoted string (with \ escapes) or a bare run of [A-Za-z0-9._+-]. */
    private String readString() throws CommandSyntaxException {
        char quote = peek();
        if (quote != '"' && quote != '\'') {
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) && text.charAt(pos) < 128
                    || "._+-".indexOf(text.charAt(pos)) >= 0)) pos++;
            return text.substring(start, pos);
        }
        StringBuilder out = new StringBuilder();
        pos++;
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) return out.toString();
            if (c == '\\') {
                if (pos >= text.length()) break;
                char escaped = text.charAt(pos++);
                if (escaped != '\\' && escaped != '"' && escaped != '\'') throw error("Invalid escape sequence '\\" + escaped + "'");
                c = escaped;
            }
            out.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private static Tag type(String token) {
        String lower = token.toLowerCase();
        if (lower.equals("true") || lower.equals("false")) return ByteTag.valueOf(lower.equals("true"));
        String decimal = "[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?";
        String integer = "[-+]?(?:0|[1-9][0-9]*)";
        if (lower.matches(integer)) return IntTag.valueOf(Integer.parseInt(token));
        if (lower.matches(decimal)) return DoubleTag.valueOf(Double.parseDouble(token));
        String body = lower.substring(0, lower.length() - 1);
        // Only the b, f and d suffixes are read here; Minecraft's parser also reads s as a short
        // and L as a long, which this stub keeps as strings.
        switch (lower.charAt(lower.length() - 1)) {
            case 'b' -> { if (body.matches(integer)) return ByteTag.valueOf(Byte.parseByte(body)); }
            case 'f' -> { if (body.matches(decimal + "|" + integer)) return FloatTag.valueOf(Float.parseFloat(body)); }
            case 'd' -> { if (body.matches(decimal + "|" + integer)) return DoubleTag.valueOf(Double.parseDouble(body)); }
            default -> { }
        }
        return StringTag.valueOf(token);
    }
}
