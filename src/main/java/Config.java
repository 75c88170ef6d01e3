/**
 * Screen width and height, shared statically and set together by setScreenSize.
 */
final class Config
{
	static int width;
	static int height;

	static void setScreenSize(int w, int h)
	{
		width = w;
		height = h;
	}
}
