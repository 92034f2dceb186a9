package app.anim;

/**
 * Returned by Track.advance. It decides whether a sprite's vertices are rewritten and whether the
 * listener fires.
 */
public enum PlayState
{
	SKIP_UPDATE,// Skip updating the vertex buffer
	UPDATE,// Update the vertex buffer
	FINISHED;// End of animation, invoke the listener
}
