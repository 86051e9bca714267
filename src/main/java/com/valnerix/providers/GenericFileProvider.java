/*
 * Subclasses the AndroidX FileProvider without adding or overriding anything.
 */
package com.valnerix.providers;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
