/*
 * Pages through a JSONArray of assessment questions, one page per question, each showing its
 * position, its "text" and a radio group built from its "values" answers. Each created page also
 * appends the question "id" together with its RadioGroup to
 * AssessmentModel.ASSESSMENT_SELECTED_ANSWERS, so the chosen answers can be read later from that
 * shared array.
 */
package com.example.phramacomm.ctu.Adapters;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.phramacomm.ctu.Activities.AssessmentActivity;
import com.example.phramacomm.ctu.Models.AssessmentModel;
import com.example.phramacomm.ctu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentAdapter  extends PagerAdapter {

    AssessmentActivity activity;
    JSONArray itemsArray;
    public AssessmentAdapter(AssessmentActivity activity, JSONArray itemsArray){
        this.activity = activity;
        this.itemsArray = itemsArray;
    }

    @Override
    public int getCount() {
        return itemsArray.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are matched by identity; the cast holds only if the root of question_item is a
        // LinearLayout, otherwise it throws ClassCastException.
        return view == ((LinearLayout) o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = activity.getLayoutInflater().inflate(R.layout.question_item, container, false);
        TextView questionNumber = (TextView) itemView.findViewById(R.id.question_number);
        TextView questionCount = (TextView)itemView.findViewById(R.id.question_count);
        TextView questionText = (TextView) itemView.findViewById(R.id.question_text);
        RadioGroup radioGroup = (RadioGroup) itemView.findViewById(R.id.radio_group);

        // Positions are shown 1-based, e.g. position 0 of 5 questions reads "1 of 5" and "Question
        // 1".
        questionCount.setText((position+1)+" of "+itemsArray.length() );
        questionNumber.setText("Question "+(position+1));

        try {
            JSONObject questionItem = itemsArray.getJSONObject(position);
            questionText.setText(questionItem.getString("text"));

            JSONArray values = questionItem.getJSONArray("values");
            // One radio button per answer, added in array order so the first answer appears on
            // top.
            for(int i=0; i<values.length(); i++){
                JSONObject answerItem = values.getJSONObject(i);

                RadioButton radioButton = new RadioButton(activity);
                radioButton.setText(answerItem.getString("answer"));
                radioButton.setTextColor(Color.DKGRAY);
                radioGroup.addView(radioButton);
            }

            // The pair holds the live RadioGroup, not a chosen value; every call appends a new
            // pair, so a page created again for the same question adds a second entry with the
            // same id.
            JSONObject ansItemTemp = new JSONObject();
            ansItemTemp.put("id",questionItem.getString("id"));
            ansItemTemp.put("rg",radioGroup);
            AssessmentModel.ASSESSMENT_SELECTED_ANSWERS.put(ansItemTemp);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The page is added to the container before it is returned, as PagerAdapter expects of
        // instantiateItem.
        container.addView(itemView);
        return itemView;
    }
}
