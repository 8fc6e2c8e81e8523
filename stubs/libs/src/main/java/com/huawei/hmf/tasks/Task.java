/*
 * STAND-IN, not the real library: a plain stand-in for the Huawei HMS location API (com.huawei.hms:location),
 * which no registry serves, so that the SDK code calling it (melnenix QSLocationManagerHuawei) compiles and runs.
 * Only the members that code calls are here. It behaves like the real API on a device without HMS Core:
 * it reports no location (every task fails with "HMS Core is not available on this device").
 */
package com.huawei.hmf.tasks;

/** The result of an HMS call; the stand-in's tasks are complete from the start. */
public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** The value of a successful task, else null. */
    public abstract TResult getResult();

    /** Why the task failed, else null. */
    public abstract Exception getException();

    /** Calls the listener at once, the task being already complete. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
