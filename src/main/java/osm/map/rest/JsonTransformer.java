package osm.map.rest;

import com.google.gson.Gson;

import spark.ResponseTransformer;

/**
 * Renders the model a route returns as JSON, with every field under its own name.
 */
public class JsonTransformer implements ResponseTransformer {

    private final Gson gson = new Gson();

    @Override
    public String render(final Object model) {
        return gson.toJson(model);
    }

}
