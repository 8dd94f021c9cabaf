/*
 * Builds an empty Dumpable for a dump id read from a stream.
 */
package de.tordera.toolset.dump;

public abstract class DumpableFactory
{
	public abstract Dumpable createDumpable(int dumpId);
}
