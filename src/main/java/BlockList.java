/**This is a fixed-capacity list of blocks.*/
public final class BlockList {
	/**This is the list of Block objects in the game.*/
	public Block[] blocks;
	
	/**This is the index of the last block in the list.*/
	public short size;
	
	/**This is the highest index that already holds an allocated block.*/
	private short max;
	
	/**Constructor; creates an empty list.*/
	public BlockList(int size){
		//Create a blank array.
		blocks = new Block[size];
		
		//Initialize the max and size.
		this.size = -1;
		// Both start at -1, so an empty list has size -1 and a loop over "size + 1" entries runs
		// zero times.
		this.max = -1;
	}
	
	/**This adds a block to the list.*/
	public final boolean add(Block block){
		// Once size reaches the last array index the block is refused and false is returned.
		if(this.size == blocks.length - 1) return false;
		
		// A new Block is allocated only when size has caught up with max, so slots freed by
		// lowering size are reused through copyFrom without allocating.
		if(this.size == max)
			blocks[++max] = new Block();
		
		//Create the new entry.
		blocks[++size].copyFrom(block);
		
		return true;
	}
}
