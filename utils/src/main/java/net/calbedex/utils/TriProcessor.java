package net.calbedex.utils;

/**
 * {@link TriProcessor} functional interface.
 *
 */
@FunctionalInterface
public interface TriProcessor<A, B, C> {

    /**
     * Consumer of three arguments with no return value; any effect must come from side effects.
     */
    void process(A first, B second, C third);

}
