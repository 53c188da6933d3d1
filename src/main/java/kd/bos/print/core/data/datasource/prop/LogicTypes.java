/*
 * Tokens of a filter setting: the bracket and logic operator symbols and the compare type codes.
 * Condition stores brackets and logic, and its filter switches on the compare types.
 */
package kd.bos.print.core.data.datasource.prop;

import kd.sdk.annotation.SdkPublic;

/**
 * 过滤条件中的逻辑符、括号与比较类型。括号与逻辑符的id是它们在过滤设置中的写法，
 * 比较类型的id是过滤设置中比较类型的编码。priority只对括号和逻辑符有意义：
 * 左括号最低，AND高于OR。
 */
@SdkPublic
public enum LogicTypes {
    LEFT_BRACKETS("(", 0),
    RIGHT_BRACKETS(")", 0),
    AND("&&", 2),
    OR("||", 1),
    /**
     * All compare types share priority 3, above both logic operators.
     */
    EQUAL("eq", 3),
    NOT_EQUAL("ne", 3),
    GREATER_THEN("gt", 3),
    LESS_THEN("lt", 3),
    GREATER_OR_EQUAL_THEN("ge", 3),
    LESS_OR_EQUAL_THEN("le", 3),
    STRING_CONTAIN("contains", 3),
    NOT_CONTAIN("notcontains", 3),
    START_WITH("startswith", 3),
    END_WITH("endswith", 3),
    ISNULL("isnull", 3),
    IS_NOTNULL("isnotnull", 3),
    TODAY("today", 3),
    THIS_WEEK("thisweek", 3),
    THIS_MONTH("thismonth", 3),
    LAST_MONTH("lastmonth", 3),
    LAST_THREE_MONTH("lastthreemonths", 3),
    FROM_TO("between", 3),
    IN("in", 3),
    COLLECTION_CONTAIN("collectioncontains", 3);

    private final String id;

    private final int priority;

    LogicTypes(String id, int priority) {
        this.id = id;
        this.priority = priority;
    }

    public String getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }
}
