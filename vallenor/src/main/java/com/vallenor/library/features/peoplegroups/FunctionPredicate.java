package com.vallenor.library.features.peoplegroups;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

/**
 * Adapts a Kotlin Function1 to a java.util.function.Predicate; the and/negate/or defaults are
 * routed through the j$ desugaring helpers.
 */
public final class FunctionPredicate implements Predicate {
    public final Function1 function;

    public FunctionPredicate(Function1 function) {
        this.function = function;
    }

    public Predicate and(Predicate predicate) {
        return Predicate$_CC.$default$and(this, predicate);
    }

    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    public Predicate or(Predicate predicate) {
        return Predicate$_CC.$default$or(this, predicate);
    }

    @Override
    public final boolean test(Object o) {
        // The unboxing cast throws if the function returns null or a non-Boolean value.
        return (Boolean) function.invoke(o);
    }
}
