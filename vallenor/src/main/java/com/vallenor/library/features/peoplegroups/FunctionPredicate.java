/*
 * Lets Java code that expects a Predicate use a Kotlin Function1: test calls the function and
 * unboxes its result, while and, or and negate defer to the Predicate interface's own defaults.
 */
package com.vallenor.library.features.peoplegroups;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

/**
 * Adapts a Kotlin Function1 to a java.util.function.Predicate; and/negate/or are the interface's
 * defaults.
 */
public final class FunctionPredicate implements Predicate {
    public final Function1 function;

    public FunctionPredicate(Function1 function) {
        this.function = function;
    }

    public Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    public Predicate negate() {
        return Predicate.super.negate();
    }

    public Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }

    @Override
    public final boolean test(Object o) {
        // The result is cast to Boolean and unboxed, so the function must return a non-null
        // Boolean for every input.
        return (Boolean) function.invoke(o);
    }
}
