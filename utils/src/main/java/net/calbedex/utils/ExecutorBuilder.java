/*
 * Makes a single-thread executor whose one worker thread bears the given name, so tasks run one at
 * a time in submission order.
 */
package net.calbedex.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorBuilder {

    /**
     * A single-thread executor whose thread bears the given name.
     */
    public static ExecutorService buildNewSingleExecutorService(String name) {
        return Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, name));
    }
}
