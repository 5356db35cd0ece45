/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.tencent.klevin.ads.nativ.express;

class ExpressPlaceholder {
}
