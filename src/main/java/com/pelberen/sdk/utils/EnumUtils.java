/*
 * Static helpers that look up enum constants by ordinal or predicate, with fallbacks, convert
 * constants to and from ordinal strings, and build commons-collections predicates from a chosen
 * set of constants. Raw enum types are used throughout, which is why the warnings are suppressed.
 */
package com.pelberen.sdk.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.PredicateUtils;
import org.apache.commons.collections4.Transformer;

@SuppressWarnings({"rawtypes", "unchecked"})
public class EnumUtils {

    private EnumUtils() {
        // Throwing here also blocks creating an instance through reflection.
        throw new IllegalStateException("Utility class");
    }

    public static <T extends Enum> T find(final Class<T> type, int ordinal, T fallback) {
        final T[] values = type.getEnumConstants();
        // Ordinals outside 0..count-1 return the fallback; with three constants, ordinal 3 or -1
        // gives the fallback.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : fallback;
    }

    public static <T extends Enum> T find(final Class<T> type, Predicate<T> predicate, T fallback) {
        // Candidates come from a HashSet, so when several constants match, which one is returned
        // is not tied to declaration order.
        final List<T> found = new ArrayList<>(CollectionUtils.select(values(type), predicate));
        return !found.isEmpty() ? found.get(0) : fallback;
    }

    public static <T extends Enum> Set<T> find(final Class<T> type, final Set<String> ordinals, T fallback) {
        // Each string passes through ToEnum, and duplicates collapse in the set. Example: with
        // three constants and fallback A, {"0","9","x"} gives {first constant, A}. An empty input
        // set returns every constant.
        final Set<T> found = new HashSet<>(CollectionUtils.collect(ordinals, new ToEnum(type, fallback)));
        return !found.isEmpty() ? found : values(type);
    }

    public static <T extends Enum> Set<String> find(final Set<T> values) {
        // Each constant maps to its ordinal as a decimal string; the second constant, for example,
        // gives "1".
        return new HashSet<>(CollectionUtils.collect(values, new ToOrdinal()));
    }

    public static <T extends Enum> Set<String> ordinals(Class<T> type) {
        return new HashSet<>(CollectionUtils.collect(values(type), new ToOrdinal()));
    }

    public static <T extends Enum> Set<T> values(Class<T> type) {
        return new HashSet<>(Arrays.asList(type.getEnumConstants()));
    }

    public static <T extends Enum, U> Predicate<U> predicate(Class<T> type, Collection<T> values,
                                                             Transformer<T, Predicate<U>> toPredicate) {
        // If values holds at least as many elements as the enum has constants, the predicate
        // accepts everything. Otherwise it is true when any of the per-constant predicates is
        // true.
        return values.size() >= values(type).size() ? PredicateUtils.truePredicate() :
                PredicateUtils.anyPredicate(CollectionUtils.collect(values, toPredicate));
    }

    private static class ToEnum<T extends Enum> implements Transformer<String, T> {

        private final Class<T> type;
        private final T fallback;

        private ToEnum(Class<T> type, T fallback) {
            this.type = type;
            this.fallback = fallback;
        }

        @Override
        public T transform(String ordinal) {
            try {
                // Non-numeric text throws NumberFormatException, which is caught below, so it also
                // yields the fallback.
                return find(this.type, Integer.parseInt(ordinal), this.fallback);
            } catch (Exception e) {
                return this.fallback;
            }
        }
    }

    private static class ToOrdinal<T extends Enum> implements Transformer<T, String> {

        @Override
        public String transform(T value) {
            return Integer.toString(value.ordinal());
        }
    }
}
