/*
 * Turns a sentence-scoring JSON object into a SentenceResultEntity. resultJson reads the overall,
 * integrity and accuracy scores from "result" and the overall, pause and speed values from its
 * "fluency" object. It then walks the "details" array once, building comma-separated lists of
 * missing words (dp_type 1), extra words (dp_type 2) and liaison-correct words. Any exception is
 * printed and swallowed, and the entity is still returned with whatever fields were set before the
 * failure.
 */
package com.telrilio.english.module.lesson.question.sound;

import com.telrilio.english.module.lesson.question.sound.bean.SentenceResultEntity;
import com.telrilio.english.module.lesson.question.sound.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SentenceConfig {

    /**
     * If jsonObject has no "result" key the loop is skipped, and the entity gets zero scores, "无"
     * for the three word lists and -999 for toneref, intonation and tonescore; a null jsonObject
     * throws inside the try, so a freshly constructed entity comes back.
     */
    public static  SentenceResultEntity resultJson(JSONObject jsonObject) {
        SentenceResultEntity sentenceResultEntity = new SentenceResultEntity();
        double overall = 0;
        double integrity = 0;
        double accuracy = 0;
        double fluency1 = 0;
        double speed = 0;
        int pause = 0;
        String missingWords = "";
        String errorWords = "";
        String rightWords = "";
        // -999 reaches the entity only when no detail is processed, because every detail
        // overwrites both values.
        int toneref = -999;
        int toneScore = -999;
        try {
            if (jsonObject.has("result")) {
                JSONObject result = JsonUtils.getJsonObject(jsonObject, "result");
                overall = JsonUtils.getDouble(result, "overall");
                integrity = JsonUtils.getDouble(result, "integrity");
                accuracy = JsonUtils.getDouble(result, "accuracy");
                JSONObject fluency = JsonUtils.getJsonObject(result, "fluency");
                // These three are read with getInt even though fluency1 and speed are doubles, so
                // they only ever hold whole numbers.
                fluency1 = JsonUtils.getInt(fluency, "overall");
                pause = JsonUtils.getInt(fluency, "pause");
                speed = JsonUtils.getInt(fluency, "speed");
                JSONArray details = JsonUtils.getJsonArray(result, "details");
                // isRight carries over one step: after a word with liaisonscore 1, the next
                // detail's word is glued straight onto rightWords with no separator, so a linked
                // pair reads "want to".
                boolean isRight = false;
                for (int i = 0; i < details.length(); i++) {
                    JSONObject detail = details.getJSONObject(i);
                    String _char = JsonUtils.getString(detail, "char");
                    int dp_type = JsonUtils.getInt(detail, "dp_type");
                    // Periods and commas are stripped so punctuation never mixes with the ", "
                    // list separators, e.g. "Hello," is stored as "Hello".
                    _char = _char.replace(".", "").replace(",", "");
                    // The ", " separator is placed only between the words of each list.
                    if (dp_type == 1) {
                        //缺失词
                        missingWords = missingWords + ("".equals(missingWords) ? "" : ", ") + _char;
                    } else if (dp_type == 2) {
                        //多添加了词
                        errorWords = errorWords + ("".equals(errorWords) ? "" : ", ") + _char;
                    }
                    int is_pause = JsonUtils.getInt(detail, "is_pause");
                    int liaisonscore = JsonUtils.getInt(detail, "liaisonscore");
                    // This must run before the liaisonscore check. Trace "want" (liaison 1) then
                    // "to" (liaison 0): "want " then "want to". If "to" also has liaison 1, it
                    // becomes "want to, to ".
                    if (isRight) {
                        rightWords = rightWords + _char;
                        isRight = false;
                    }
                    if (liaisonscore == 1) {
                        //记录连读正确的词
                        rightWords = rightWords + ("".equals(rightWords) ? "" : ", ") + _char + " ";
                        isRight = true;
                    }
                    // Both tone values are overwritten on every detail, so only the last detail's
                    // toneref and a derived score survive.
                    toneref = JsonUtils.getInt(detail, "toneref");
                    int tonescore = JsonUtils.getInt(detail, "tonescore");
                    toneScore = tonescore;
                    // On the last detail the raw tonescore is replaced by 90 or 10. For example,
                    // toneref 2 with tonescore 3 gives 10.
                    if (details.length() - 1 == i) {
                        //语调
                        if (tonescore == toneref) {
                            //当句尾的语调和参考值一致，认为它语调分数为90分
                            toneScore = 90;
                        }else {
                            toneScore = 10;
                        }
                    }

                }
            }
            // intonation and tonescore both receive the derived 90/10 value, while toneref keeps
            // the raw reference read from the last detail.
            sentenceResultEntity.overall = overall;
            sentenceResultEntity.integrity = integrity;
            // Empty lists become "无", the same value these entity fields start with.
            sentenceResultEntity.missing = "".equals(missingWords) ? "无" : missingWords;
            sentenceResultEntity.repeat = "".equals(errorWords) ? "无" : errorWords;
            sentenceResultEntity.accuracy = accuracy;
            sentenceResultEntity.intonation = toneScore;
            sentenceResultEntity.fluency = (int) (fluency1);
            sentenceResultEntity.speed = speed;
            sentenceResultEntity.pause = pause;
            sentenceResultEntity.continuity = "".equals(rightWords) ? "无" : rightWords;
            sentenceResultEntity.toneref = toneref;
            sentenceResultEntity.tonescore = toneScore;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sentenceResultEntity;
    }
}
