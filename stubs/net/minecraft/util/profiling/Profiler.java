/*
 * Stand-in for the host game's profiler: a stack of open sections, which refuses a pop with
 * nothing open, and the list of every section entered.
 */
package net.minecraft.util.profiling;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public final class Profiler {
    private static final Profiler INSTANCE = new Profiler();
    public final Deque<String> open = new ArrayDeque<>();
    public final List<String> entered = new ArrayList<>();

    public static Profiler get() {
        return INSTANCE;
    }

    public void push(String name) {
        this.open.push(name);
        this.entered.add(name);
    }

    public void pop() {
        this.open.pop();
    }

    public void popPush(String name) {
        this.pop();
        this.push(name);
    }
}
