/*
 * Empty package-private class that declares no fields, methods or constructors of its own.
 */
package com.tencent.klevin;

class PlaceholderK {
}
