/*
 * STAND-IN, not the real library: a plain stand-in for the Huawei HMS location API (com.huawei.hms:location),
 * which no registry serves, so that the SDK code calling it (melnenix QSLocationManagerHuawei) compiles and runs.
 * Only the members that code calls are here. It behaves like the real API on a device without HMS Core:
 * it reports no location (every task fails with "HMS Core is not available on this device").
 */
package com.huawei.hmf.tasks;

/** Makes complete tasks (used by the stand-in's location client). */
public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> fromResult(T result) {
        return new Done<>(result, null);
    }

    public static <T> Task<T> fromException(Exception exception) {
        return new Done<>(null, exception);
    }

    private static final class Done<T> extends Task<T> {
        private final T result;
        private final Exception exception;

        Done(T result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public T getResult() {
            return result;
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
            if (listener != null) {
                listener.onComplete(this);
            }
            return this;
        }
    }
}
