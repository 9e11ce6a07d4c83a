package com.solrotra.hjtworker.util;

import androidx.core.content.FileProvider;

/**
 * Fileprovider 声明与调用
 */

public class BuglyFileProvider extends FileProvider {

}
