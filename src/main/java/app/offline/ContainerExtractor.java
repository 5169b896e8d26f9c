package app.offline;

/**
 * A media container extractor, such as the FLAC extension's, looked up by reflection.
 */
public interface ContainerExtractor
{
}
