package com.wellaren.context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.soloader.SoLoader;

import java.io.IOException;

/**
 * The app as Robolectric hosts it (Robolectric picks this class by its name). The host has no
 * native libraries and no network: Fresco decodes in Java and every network fetch fails at once.
 */
public class TestApplicationContext extends ApplicationContext {
    @Override
    protected ImagePipelineConfig.Builder imagePipelineConfig() {
        // Keeps SoLoader from loading native libraries, which the host does not have.
        SoLoader.setInTestMode();
        // The builder also uses heap buffers for memory chunks and decodes in Java, since native
        // code is off.
        return super.imagePipelineConfig()
                .setNetworkFetcher(new BaseNetworkFetcher<FetchState>() {
                    @Override
                    public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
                        return new FetchState(consumer, context);
                    }

                    @Override
                    public void fetch(FetchState fetchState, Callback callback) {
                        // Fails at once, so every network image goes straight to its failure state
                        // instead of waiting.
                        callback.onFailure(new IOException("no network under the test host"));
                    }
                })
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true);
    }
}
