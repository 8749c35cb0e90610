/*
 * Parses a ratings response into a SparseArray keyed by rating kind. The rating_travel array goes
 * under UserRatingItem.TRAVEL and rating_social under UserRatingItem.SOCIAL, each as a list in
 * array order. Every entry gets its position, experience, next-level experience and level, plus
 * the ratingType fixed at construction. It also gets a user when the entry has a user key. An
 * absent array leaves its key out of the result instead of mapping it to an empty list.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import android.util.SparseArray;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.UserRatingItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayRatingsParser extends JsonParser<SparseArray<List<UserRatingItem>>> {


    public UserItemParser userItemParser = new UserItemParser();
    /**
     * Copied unchanged into every parsed entry; this parser never interprets it.
     */
    public int ratingType;

    public ArrayRatingsParser(int ratingType) {
        this.ratingType = ratingType;
    }

    @Override
    public SparseArray<List<UserRatingItem>> parse(JsonNode node) {
        SparseArray<List<UserRatingItem>> raw_data = new SparseArray<>();

        if (node.has("rating_travel")) {
            List<UserRatingItem> list = new ArrayList<>();
            Iterator<JsonNode> arrIt = node.path("rating_travel").elements();
            while (arrIt.hasNext()) {
                JsonNode o = arrIt.next();

                UserRatingItem user = new UserRatingItem();
                user.type = UserRatingItem.TRAVEL;
                // asInt gives 0 for any numeric field that is missing.
                user.position = o.path("position").asInt();
                user.experience = o.path("experience").asInt();
                user.experienceNextLvl = o.path("experience_next_lvl").asInt();
                user.level = o.path("lvl").asInt();
                user.ratingType = ratingType;
                if (o.has("user")) {
                    // The whole entry o is passed, not o.path("user"), so UserItemParser reads
                    // user fields from the entry's top level. The user key only decides whether
                    // the call happens.
                    user.user = userItemParser.parse(o);
                }

                list.add(user);
            }
            // append is fastest when the key exceeds all existing keys. Otherwise SparseArray
            // falls back to an ordinary put, so the order of the two blocks does not change the
            // result.
            raw_data.append(UserRatingItem.TRAVEL, list);
        }

        if (node.has("rating_social")) {
            List<UserRatingItem> list = new ArrayList<>();
            Iterator<JsonNode> arrIt = node.path("rating_social").elements();
            while (arrIt.hasNext()) {
                JsonNode o = arrIt.next();

                UserRatingItem user = new UserRatingItem();
                user.type = UserRatingItem.SOCIAL;
                user.position = o.path("position").asInt();
                user.experience = o.path("experience").asInt();
                user.experienceNextLvl = o.path("experience_next_lvl").asInt();
                user.level = o.path("lvl").asInt();
                user.ratingType = ratingType;
                if (o.has("user")) {
                    // As above, the entry itself, not its user child, is handed to the user
                    // parser.
                    user.user = userItemParser.parse(o);
                }
                list.add(user);
            }
            raw_data.append(UserRatingItem.SOCIAL, list);
        }

        return raw_data;
    }
}
