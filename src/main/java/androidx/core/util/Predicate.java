package androidx.core.util;

import androidx.core.content.d_2;

import java.util.Objects;

/**
 * Combinators null-check their argument up front, so a null operand fails at composition time
 * rather than on the first test call.
 */
public interface Predicate<T> {
    // Static bridges into the private lambda bodies below.
    static boolean a(Predicate predicate, Predicate other, Object arg) {
        return predicate._lambda$or$2(other, arg);
    }

    static boolean b(Object arg) {
        return _lambda$isEqual$3(arg);
    }

    static boolean c(Object target, Object arg) {
        return _lambda$isEqual$4(target, arg);
    }

    static boolean d(Predicate predicate, Predicate other, Object arg) {
        return predicate._lambda$and$0(other, arg);
    }

    static boolean e(Predicate predicate, Object arg) {
        return predicate._lambda$negate$1(arg);
    }

    static <T> Predicate<T> isEqual(Object obj) {
        // A null target gets a dedicated isNull matcher, because calling equals on a null target
        // would throw.
        return obj == null ? new d_2(11) : new b_2(obj, 0);
    }

    private boolean _lambda$and$0(Predicate predicate, Object obj) {
        // Short-circuits: other is never evaluated when this predicate returns false.
        return test((T) obj) && predicate.test(obj);
    }

    private static boolean _lambda$isEqual$3(Object arg) {
        return Objects.isNull(arg);
    }

    private static boolean _lambda$isEqual$4(Object target, Object arg) {
        // Equality is decided by the target's equals, so an asymmetric equals can give a different
        // answer than arg.equals(target).
        return target.equals(arg);
    }

    private boolean _lambda$negate$1(Object obj) {
        return !test((T) obj);
    }

    private boolean _lambda$or$2(Predicate predicate, Object obj) {
        // Short-circuits: other is never evaluated when this predicate returns true.
        return test((T) obj) || predicate.test(obj);
    }

    static <T> Predicate<T> not(Predicate<? super T> target) {
        Objects.requireNonNull(target);
        return (Predicate<T>) target.negate();
    }

    default Predicate<T> and(Predicate<? super T> other) {
        Objects.requireNonNull(other);
        return new a_2(this, other, 1);
    }

    default Predicate<T> negate() {
        return new b_2(this, 1);
    }

    default Predicate<T> or(Predicate<? super T> other) {
        Objects.requireNonNull(other);
        return new a_2(this, other, 0);
    }

    boolean test(T obj);
}
