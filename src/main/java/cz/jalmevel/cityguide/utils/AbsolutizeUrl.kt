// Root-relative urls ("/x") resolved against c.defaultRootUrl.
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.c

fun absolutizeUrlIfConfigured(url: String): String = if (url.startsWith("/")) c.defaultRootUrl + url else url
