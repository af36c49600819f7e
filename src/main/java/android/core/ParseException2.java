package android.core;

/**
 * A parse error: its code, the position (line) where it stood and up to two names and a text
 * that the message shows. CalcResultFactory builds the instances (it truncates the texts).
 * Written in Java so that its callers may use the property and the getter/setter forms alike.
 */
public class ParseException2 extends RuntimeException {
    private static final CalcResultFactory factory = new CalcResultFactory();

    private final ErrorCode code;
    private int position;
    private String sourceName;
    private final String secondName;
    private final String text;

    public ParseException2(ErrorCode code, int position, String sourceName, String secondName, String text) {
        super(code.name());
        this.code = code;
        this.position = position;
        this.sourceName = sourceName;
        this.secondName = secondName;
        this.text = text;
    }

    public static ParseException2 create(ErrorCode code, int position) {
        return factory.createSimple(code, position);
    }

    /** A parse error from a checker's numbered answer (its code, the name and text at fault). */
    public static ParseException2 create(LabelInfo info, int position) {
        return factory.createFromCode(info, position);
    }

    public static ParseException2 create(ErrorCode code, int position, String text) {
        return factory.createWithText(code, position, text);
    }

    public static ParseException2 createError(ErrorCode code, int position, String name) {
        return factory.createWithLabel(code, position, name);
    }

    public static ParseException2 createMessage(ErrorCode code, int position, String message) {
        return factory.createWithDescription(code, position, message);
    }

    public ErrorCode getCode() {
        return code;
    }

    public int getPosition() {
        return position;
    }

    public void setLine(int line) {
        this.position = line;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String name) {
        this.sourceName = name;
    }

    public String getSecondName() {
        return secondName;
    }

    public String getText() {
        return text;
    }
}
