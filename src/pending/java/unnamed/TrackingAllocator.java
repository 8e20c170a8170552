/*
 * Per-player view of a shared allocator. Allocations come from the upstream allocator, and each
 * one is tagged in pageOwners with the player id current when it was made. That player's
 * allocation count goes up on allocate and down on release, even if setPlayerId has changed the id
 * since. The public methods are synchronized on this object, and each count is also locked on its
 * PlayerLoadState from the upstream map.
 */
package unnamed;

import java.util.HashMap;

public final class TrackingAllocator implements PlayerIdAware {

  public final SharedLoadControl upstream;
  public final HashMap pageOwners;
  public wr2 playerId;

  public TrackingAllocator(SharedLoadControl upstream, wr2 playerId) {
    this.upstream = upstream;
    this.pageOwners = new HashMap<>();
    this.playerId = playerId;
  }

  public final void releaseAllocation(MemoryAllocation allocation) {
    wr2 pageOwner = (wr2) pageOwners.remove(allocation);
    // An allocation not made through this view has no owner, so the getClass check throws.
    pageOwner.getClass();
    PlayerLoadState loadState = (PlayerLoadState) this.upstream.playerStates.get(pageOwner);
    if (loadState != null) {
      synchronized (loadState) {
        loadState.allocationCount--;
      }
    }
  }

  @Override
  public final synchronized MemoryAllocation allocate() {
    MemoryAllocation allocation = this.upstream.allocator.allocate();
    this.pageOwners.put(allocation, this.playerId);
    PlayerLoadState loadState = (PlayerLoadState) this.upstream.playerStates.get(this.playerId);
    if (loadState != null) {
      synchronized (loadState) {
        loadState.allocationCount++;
      }
    }
    return allocation;
  }

  @Override
  public final synchronized int getIndividualAllocationLength() {
    return this.upstream.allocator.individualAllocationLength;
  }

  @Override
  public final synchronized int getTotalBytesAllocated() {
    return this.upstream.totalBytesFor(this.playerId);
  }

  @Override
  public final synchronized void release(MemoryAllocation allocation) {
    this.upstream.allocator.release(allocation);
    this.releaseAllocation(allocation);
  }

  @Override
  public final synchronized void setPlayerId(wr2 playerId) {
    this.playerId = playerId;
  }

  @Override
  public final synchronized void trim() {
    this.upstream.allocator.trim();
  }

  @Override // PlayerIdAware
  public final synchronized void release(AllocationChain chain) {
    this.upstream.allocator.release(chain);
    ChunkCursor cursor;
    // After the upstream release, walks the chain and untags the head allocation of each node.
    for (; chain != null; chain = cursor.findNext()) {
      cursor = (ChunkCursor) chain;
      this.releaseAllocation(cursor.getHead());
    }
  }
}
