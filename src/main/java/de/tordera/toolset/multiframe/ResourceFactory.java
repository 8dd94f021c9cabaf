/*
 * Keeps a cache of ResourceProxy objects keyed by name and creates missing ones through the
 * subclass's createResource on first lookup.
 */
package de.tordera.toolset.multiframe;

import java.util.Hashtable;

public abstract class ResourceFactory {
  Hashtable resourceTable = new Hashtable();
  
  protected ResourceFactory() {
    resourceTable = new Hashtable();
  }
  
  /**
   * An existing entry is kept, not replaced; Hashtable rejects a null name or proxy.
   */
  public void addResource(String resourceName, ResourceProxy proxy) {
    Object o = resourceTable.get(resourceName);
    if(o == null) {
      resourceTable.put(resourceName,  proxy);
    }
  }
  
  public void removeResource(String resourceName) {
    resourceTable.remove(resourceName);
  }
  
  public ResourceProxy getResource(String resourceName) {
    ResourceProxy resource = (ResourceProxy)resourceTable.get(resourceName);
    if(resource == null) {
      resource = createResource(resourceName);
      // A null result is not cached, so createResource runs again on the next lookup of that name.
      if(resource != null) {
        resourceTable.put(resourceName, resource);
      }
    }
    
    return resource;
  }
  
  protected abstract ResourceProxy createResource(String resourceName);
}
