package de.tordera.toolset.collection;

import java.util.ArrayList;

public class ArrayListTool 
{
 // Stores o in the first free element ( == null ) or appends it
 // otherwise and returns the index it was stored at.
 public static int setFirstFreeOrExpand(ArrayList list, Object o) 
 {
  // -1 means no null slot was found, so o is appended and its index is the old size.
  int i = -1;
  int s = list.size();

  for (int j = 0; j < s; j++ ) 
  {
   // Only null counts as free, so storing null itself leaves the slot reusable.
   if ( list.get(j) == null)
   {
    i = j;
    break;
   }
  }

  if ( i == -1 ) 
  {
   i = s;
   list.add(o);
  }
  else
  {
   list.set(i,o);
  }

  return i;
 }
};
