/*
 * Contract for handing out and returning memory allocations of one individual length, singly or as
 * a node chain, with totals and trimming.
 */
package unnamed;

public interface BufferAllocator {
    Allocation allocate();

    int getIndividualAllocationLength();

    int getTotalBytesAllocated();

    void release(Allocation allocation);

    void release(AllocationNode allocationNode);

    void trim();
}
