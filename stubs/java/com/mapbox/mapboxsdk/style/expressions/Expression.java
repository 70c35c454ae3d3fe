// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served): style
// expressions, built by the same static factories, kept as an operator with arguments, and
// evaluated here against a feature's properties for filters, data-driven properties and cluster
// aggregates (the native renderer would do that). Values are String, Double, Boolean or null.
package com.mapbox.mapboxsdk.style.expressions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Objects;

public class Expression {

    private final String operator;
    private final Expression[] arguments;
    private final Object literalValue;

    public Expression(String operator, Expression... arguments) {
        this.operator = operator;
        this.arguments = arguments == null ? new Expression[0] : arguments;
        this.literalValue = null;
    }

    private Expression(Object literalValue) {
        this.operator = "literal";
        this.arguments = new Expression[0];
        // Every Number is stored as a Double, so toString of literal(5) prints 5.0, whereas the
        // SDK keeps the Number as given and prints 5.
        this.literalValue = literalValue instanceof Number ? (Object) ((Number) literalValue).doubleValue() : literalValue;
    }

    public static Expression literal(Number number) {
        return new Expression(number);
    }

    public static Expression literal(String string) {
        return new Expression(string);
    }

    public static Expression literal(boolean bool) {
        return new Expression(bool);
    }

    public static Expression get(String key) {
        return new Expression("get", literal(key));
    }

    public static Expression has(String key) {
        return new Expression("has", literal(key));
    }

    /**
     * Inside a cluster property's reduce expression: the value gathered so far.
     */
    public static Expression accumulated() {
        return new Expression("accumulated", new Expression[0]);
    }

    public static Expression all(Expression... input) {
        return new Expression("all", input);
    }

    public static Expression concat(Expression... input) {
        return new Expression("concat", input);
    }

    public static Expression eq(Expression compareOne, Expression compareTwo) {
        return new Expression("==", compareOne, compareTwo);
    }

    public static Expression eq(Expression compareOne, boolean compareTwo) {
        return eq(compareOne, literal(compareTwo));
    }

    public static Expression eq(Expression compareOne, String compareTwo) {
        return eq(compareOne, literal(compareTwo));
    }

    public static Expression eq(Expression compareOne, Number compareTwo) {
        return eq(compareOne, literal(compareTwo));
    }

    public static Expression gte(Expression compareOne, Expression compareTwo) {
        return new Expression(">=", compareOne, compareTwo);
    }

    public static Expression lt(Expression compareOne, Expression compareTwo) {
        return new Expression("<", compareOne, compareTwo);
    }

    public static Expression sum(Expression... numbers) {
        return new Expression("+", numbers);
    }

    /**
     * Condition, output pairs followed by the fallback output.
     */
    public static Expression switchCase(Expression... input) {
        return new Expression("case", input);
    }

    public static Expression toNumber(Expression... input) {
        return new Expression("to-number", input);
    }

    public static Expression toString(Expression input) {
        return new Expression("to-string", input);
    }

    /**
     * Stand-in wiring (the renderer's part): the value of this expression for a feature with these
     * properties; accumulated is what accumulated() stands for (null outside a cluster reduce).
     * An expression that cannot be evaluated (wrong types) gives null.
     */
    public Object evaluate(JsonObject properties, Object accumulated) {
        switch (operator) {
            case "literal":
                return literalValue;
            case "get": {
                String key = asString(arguments[0].evaluate(properties, accumulated));
                return properties == null || key == null ? null : fromJson(properties.get(key));
            }
            case "has": {
                String key = asString(arguments[0].evaluate(properties, accumulated));
                return properties != null && key != null && properties.has(key);
            }
            case "accumulated":
                return accumulated;
            case "all":
                for (Expression argument : arguments) {
                    if (!Boolean.TRUE.equals(argument.evaluate(properties, accumulated))) {
                        return false;
                    }
                }
                return true;
            case "==": {
                Object one = arguments[0].evaluate(properties, accumulated);
                Object two = arguments[1].evaluate(properties, accumulated);
                if (one instanceof Double && two instanceof Double) {
                    return ((Double) one).doubleValue() == (Double) two;
                }
                return Objects.equals(one, two);
            }
            case ">=":
            case "<": {
                Object one = arguments[0].evaluate(properties, accumulated);
                Object two = arguments[1].evaluate(properties, accumulated);
                int order;
                if (one instanceof Double && two instanceof Double) {
                    order = Double.compare((Double) one, (Double) two);
                } else if (one instanceof String && two instanceof String) {
                    order = ((String) one).compareTo((String) two);
                } else {
                    return null;
                }
                return operator.equals(">=") ? order >= 0 : order < 0;
            }
            case "+": {
                double total = 0;
                for (Expression argument : arguments) {
                    Object value = argument.evaluate(properties, accumulated);
                    if (!(value instanceof Double)) {
                        return null;
                    }
                    total += (Double) value;
                }
                return total;
            }
            case "case": {
                int i = 0;
                for (; i + 1 < arguments.length; i += 2) {
                    if (Boolean.TRUE.equals(arguments[i].evaluate(properties, accumulated))) {
                        return arguments[i + 1].evaluate(properties, accumulated);
                    }
                }
                // With an even argument count there is no fallback and the result is null, whereas
                // the style specification requires a fallback and rejects a case expression
                // without one.
                return i < arguments.length ? arguments[i].evaluate(properties, accumulated) : null;
            }
            case "to-number":
                for (Expression argument : arguments) {
                    Double number = toNumberValue(argument.evaluate(properties, accumulated));
                    if (number != null) {
                        return number;
                    }
                }
                return null;
            case "to-string":
                return toStringValue(arguments[0].evaluate(properties, accumulated));
            case "concat": {
                StringBuilder builder = new StringBuilder();
                for (Expression argument : arguments) {
                    builder.append(toStringValue(argument.evaluate(properties, accumulated)));
                }
                return builder.toString();
            }
            default:
                return null;
        }
    }

    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                return primitive.getAsDouble();
            }
            return primitive.getAsString();
        }
        // A JSON array or object comes back as its JSON text, so get on such a property yields a
        // String, whereas in the style specification get returns the array or object itself.
        return element.toString();
    }

    private static String asString(Object value) {
        return value instanceof String ? (String) value : null;
    }

    private static Double toNumberValue(Object value) {
        if (value == null) {
            return 0d;
        }
        if (value instanceof Double) {
            return (Double) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1d : 0d;
        }
        try {
            return Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String toStringValue(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Double) {
            double number = (Double) value;
            // Only whole numbers below 1e15 in magnitude drop the fraction; all others go through
            // Java's Double.toString, so 1e15 becomes "1.0E15" and 12345678.5 becomes
            // "1.23456785E7", whereas the style specification formats numbers the JavaScript way,
            // as 1000000000000000 and 12345678.5.
            if (number == Math.rint(number) && Math.abs(number) < 1e15) {
                return Long.toString((long) number);
            }
        }
        return value.toString();
    }

    /**
     * The expression as its JSON array, e.g. ["get", "point_count"].
     */
    @Override
    public String toString() {
        if (operator.equals("literal")) {
            return literalValue instanceof String ? "\"" + literalValue + "\"" : String.valueOf(literalValue);
        }
        StringBuilder builder = new StringBuilder("[\"").append(operator).append('"');
        for (Expression argument : arguments) {
            builder.append(", ").append(argument);
        }
        return builder.append(']').toString();
    }
}
