/*
 * Adds nothing to BackgroundJob; subclasses still supply produce.
 */
package com.renronor.sdk.android.render;

public abstract class SimpleBackgroundJob<T> extends BackgroundJob<T>
{
}
