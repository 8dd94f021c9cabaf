/*
 * Lets an object write itself to a data stream and read itself back, with its type given by a dump
 * id.
 */
package de.tordera.toolset.dump;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Dumpable
{
	int getDumpId();

	void writeContent(DataOutputStream dos)
	 throws IOException;

	void readContent(DataInputStream dis)
	 throws IOException;
}
