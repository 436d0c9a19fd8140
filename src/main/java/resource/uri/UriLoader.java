/*
 * Glide model loader that turns a Uri with a local scheme into a fetcher for one data type, chosen
 * by the factory it is built with. Each nested factory's build call returns a UriLoader wrapping
 * that same factory, so the factory both creates the loader and supplies the fetcher each load
 * uses. handles filters uris by scheme, and buildLoadData pairs a uri-based cache key with a
 * fetcher that reads the uri through the factory's ContentResolver.
 */
package resource.uri;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

/**
 * 获取Uri指定的资源数据。
 */
public class UriLoader<Data> implements ModelLoader<Uri, Data> {
    /**
     * Schemes accepted by handles, compared exactly as getScheme returns them; the set cannot be
     * changed after class initialisation.
     */
    private static final Set<String> SCHEMES =
            Collections.unmodifiableSet(
                    new HashSet<String>(
                            Arrays.asList(
                                    "file",
                                    "android.resource",
                                    "content"
                            )));

    /**
     * Builds the fetcher for each load; the nested factories pass themselves in here.
     */
    private final UriFetcherFactory<Data> dataFetcherFactory;

    public UriLoader(UriFetcherFactory<Data> dataFetcherFactory) {
        this.dataFetcherFactory = dataFetcherFactory;
    }

    @Override
    public LoadData<Data> buildLoadData(Uri uri, int width, int height, Options options) {
        // The key is the uri alone, so width, height and options change neither it nor the
        // fetcher, and loads of one uri at different sizes get the same key here.
        return new LoadData<>(new ObjectKey(uri), dataFetcherFactory.buildFetcher(uri));
    }

    @Override
    public boolean handles(Uri uri) {
        // A uri without a scheme gives null, which the set does not contain, so it is rejected.
        return SCHEMES.contains(uri.getScheme());
    }

    /**
     * Factory for handling {@link Uri Uris} for {@link InputStream InputStreams}.
     */
    public static class StreamFactory implements ModelLoaderFactory<Uri, InputStream>,
            UriFetcherFactory<InputStream> {
        private final ContentResolver resolver;

        public StreamFactory(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public DataFetcher<InputStream> buildFetcher(Uri uri) {
            // Glide's stream fetcher opens the uri through the resolver when the load runs.
            return new StreamLocalUriFetcher(resolver, uri);
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // multiFactory is not consulted; the new loader takes its fetchers from this factory.
            return new UriLoader<>(this);
        }

        /**
         * Empty, so removing this factory releases nothing here.
         */
        @Override
        public void teardown() {
        }
    }

    /**
     * Factory for handling {@link Uri Uris} for {@link ParcelFileDescriptor ParcelFileDescriptors}.
     */
    public static class ParcelFileDescriptorFactory
            implements ModelLoaderFactory<Uri, ParcelFileDescriptor>,
            UriFetcherFactory<ParcelFileDescriptor> {
        private final ContentResolver resolver;

        public ParcelFileDescriptorFactory(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public DataFetcher<ParcelFileDescriptor> buildFetcher(Uri uri) {
            // Fetcher yielding a ParcelFileDescriptor for the uri through the resolver.
            return new FileDescriptorLocalUriFetcher(resolver, uri);
        }

        @Override
        public ModelLoader<Uri, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            // The new loader draws its fetchers from this factory; multiFactory is unused.
            return new UriLoader<>(this);
        }

        @Override
        public void teardown() {
        }

    }

    /**
     * Factory for handling {@link Uri Uris} for {@link AssetFileDescriptor AssetFileDescriptors}.
     */
    public static final class AssetFileDescriptorFactory
            implements ModelLoaderFactory<Uri, AssetFileDescriptor>,
            UriLoader.UriFetcherFactory<AssetFileDescriptor> {
        private final ContentResolver resolver;

        public AssetFileDescriptorFactory(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public com.bumptech.glide.load.data.DataFetcher<AssetFileDescriptor> buildFetcher(Uri uri) {
            // Glide fetcher yielding an AssetFileDescriptor for the uri through the resolver.
            return new com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher(resolver, uri);
        }

        @Override
        public ModelLoader<Uri, AssetFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            // Same pattern as the other factories: the loader wraps this factory.
            return new UriLoader<>(this);
        }

        @Override
        public void teardown() {
        }
    }


    /**
     * Link between UriLoader and its data type: each nested factory implements it, so the loader
     * builds fetchers without depending on the type they return.
     */
    public interface UriFetcherFactory<Data> {

        /**
         * 构建一个指定类型的数据读取器。
         */
        DataFetcher<Data> buildFetcher(Uri uri);
    }
}
