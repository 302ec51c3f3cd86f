/*
 * An empty package-private class with no fields or methods.
 */
package ru.tordeza.app;

class EmptyHolder
{
}
