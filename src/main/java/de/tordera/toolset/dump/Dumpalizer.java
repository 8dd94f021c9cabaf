/*
 * Frames each object as an int dump id followed by its own content, and uses a factory to rebuild
 * the object from that id.
 */
package de.tordera.toolset.dump;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Dumpalizer
{
	public static void dump(DataOutputStream dos, Dumpable dumpable)
	 throws IOException
	{
		dos.writeInt(dumpable.getDumpId());
		dumpable.writeContent(dos);
	}

	/**
	 * readContent must read exactly the bytes that writeContent wrote, so the next record in the
	 * stream starts at its id.
	 */
	public static Dumpable construct(DataInputStream dis, DumpableFactory dumpableFactory)
	 throws IOException
	{
		int nDumpId = dis.readInt();
		Dumpable dumpable = dumpableFactory.createDumpable(nDumpId);
		if(dumpable == null)
			throw new NullPointerException("factory.createDumpable for dump id " + nDumpId + " returns null");
		dumpable.readContent(dis);
		return dumpable;
	}
}
